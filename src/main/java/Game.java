import javax.microedition.lcdui.Canvas;

// The game screen logic and menu navigation
public final class Game extends Canvas implements Runnable {
	private static int[] cardCounts;
	public static int screenState;
	public static int menuPhase;
	static int tick;
	static int phaseTimer;
	static Entity[] entities;
	static Session session;
	public static int activeSide;
	public static int otherSide;
	private static int menuIndex;
	private static int scrollOffset;
	private static int dragTarget;
	private static int cooldown;
	private static int activeBank;
	private static int scrollX;
	private static int scrollY;
	private static int delay;
	static int[] scoreTable;
	static int[] rankTable;
	static byte[][][] boardData;
	static int gameMode;
	static boolean paused;
	static int roundIndex;
	static int roundCount;
	static int selectedIndex;
	private static String[] strings;
	public static int charSet;
	private static int moveIndex;
	static int dialogType;
	private static boolean introShown;
	static int lastKey;
	static int cursor;
	private static int hoverIndex2;
	static int countBg;
	static int keyState;
	private static int lastAction2;
	static int animStep;
	private static int animTicks;
	private static int blinkTicks;
	private static int countFx;
	private static boolean confirmed2;
	private static short[] graphShorts;
	private static byte[] adjacencyData;
	private static boolean flipped;
	private static int bestIndex;
	private static byte[] headerBytes;
	public static int cardCount;
	private static int lastIndex;
	private static int finalPage;
	private static int edgeCount;
	private static int[] firstItemIndex;
	public static int bankTotal;
	private static byte[][] cachedPairs;
	static byte[] configBytes;

	/** Switches to the screen that belongs to the given state and resets the per-screen counters */
	static void enterState(int key, int newCursor) {
		// Reset to -1 so that states which do not set it start with no item selected.
		menuIndex = -1;
		if(key == 25) {
			screenState = 4;
			if(gameMode == 8) {
				delay = MathUtil.randomRange(0, 10) % 2 + 346;
			} else if(gameMode == 16) {
				delay = MathUtil.randomRange(0, 10) % 2 + 343;
			} else {
				delay = 329 + MathUtil.randomRange(0, 21) % 7;
			}
		} else if(key == 23) {
			screenState = 33;
			if(gameMode >= 8 && gameMode <= 64) {
				menuIndex = 1;
			} else {
				menuIndex = 0;
			}

			confirmed2 = false;
		} else if(key == 52) {
			screenState = 34;
		} else if(key == 7) {
			screenState = 35;
			confirmed2 = false;
			dragTarget = -1;
		} else if(key != 29 && key != 24) {
			if(key != 9 && key != 4 && key != 43) {
				if(key == 27) {
					screenState = 3;
					menuPhase = 0;
					dialogType = -1;
					menuIndex = Renderer.isWidescreen() ? 3 : 2;
					if(charSet == 4 && Renderer.isHighRes()) {
						menuIndex = 4;
					}

					Sound.playSound(9, false);
				} else if(key == 54) {
					screenState = 49;
				} else if(key == 6) {
					screenState = 16;
					menuIndex = 5;
				} else if(key == 15) {
					screenState = 14;
				} else if(key == 18) {
					screenState = 26;
				} else if(key == 3) {
					screenState = 25;
					menuPhase = 0;
				} else if(key == 16) {
					screenState = 21;
				} else if(key == 19) {
					screenState = 50;
				} else if(key == 21) {
					resetInput();
				} else if(key == 0) {
					screenState = 22;
				} else if(key == 33) {
					screenState = 37;
				} else if(key == 35) {
					screenState = 38;
				} else if(key == 38) {
					screenState = 42;
					moveIndex = 0;
				} else if(key == 37) {
					screenState = 39;
					moveIndex = 0;
				} else if(key == 46) {
					screenState = 44;
				} else if(key == 34) {
					screenState = 45;
					introShown = true;
				} else if(key != 40 && key != 39) {
					if(key == 31) {
						screenState = 9;
						activeBank = activeSide;
						scrollX = 0;
						scrollY = 0;
					}
				} else {
					screenState = 43;
				}
			} else {
				if(key == 43) {
					menuIndex = 6;
				}

				screenState = 10;
			}
		} else {
			screenState = 36;
			cooldown = 0;
		}

		// The previous key and cursor are saved before they are overwritten, so these two lines
		// must stay ahead of the next two.
		keyState = lastKey;
		lastAction2 = cursor;
		lastKey = key;
		cursor = newCursor;
		scrollOffset = 0;
		countBg = 0;
		animStep = 0;
		animTicks = 0;
		blinkTicks = 0;
		countFx = 0;
		hoverIndex2 = -1;
	}

	/** Draws screen 8 with its label taken from the string table */
	private static void drawLabelPanel(int index) {
		loadScreen(8, true);
		drawNamedItem(strings[index], 8, 4, false);
		// Cursor 0 draws element 8 and any other cursor draws element 7, because the second test
		// is only reached when the cursor is 0.
		if(cursor != 0) {
			drawElement(8, 7);
		} else if(cursor != 1) {
			drawElement(8, 8);
		}

		drawElementHighlighted(8, 9);
		drawElementHighlighted(8, 10);
	}

	/** Draws a screen with one of two elements picked by the cursor and two highlighted elements */
	private static void layoutPanel(int screen, int itemA, int itemB, int itemC, int itemD) {
		loadScreen(screen, true);
		// Cursor 0 draws itemB and any other cursor draws itemA.
		if(cursor != 0) {
			drawElement(screen, itemA);
		} else if(cursor != 1) {
			drawElement(screen, itemB);
		}

		drawElementHighlighted(screen, itemC);
		drawElementHighlighted(screen, itemD);
	}

	/** Carries out one step of the solver */
	private static void solveStep(boolean first) {
		bankTotal = findLevelIndex(cardCount);
		if(cachedPairs == null) {
			// Built only once. The 16 rows are 2 halves of 8 slots. Column 0 holds the tile,
			// column 1 its count below finalPage, and columns 2+2L and 3+2L the two counts of
			// level L, so level 3 uses columns 8 and 9.
			cachedPairs = new byte[16][10];

			for(int half = 0; half < 2; ++half) {
				for(int slot = 0; slot < 8; ++slot) {
					// Each half takes 15 header bytes, and only the first 8 of each are cached.
					byte tile = headerBytes[slot + half * 15];
					cachedPairs[slot + (half << 3)][0] = tile;
					cachedPairs[slot + (half << 3)][1] = (byte)countMatches(tile, 0, finalPage, 0, -1, 0)[0];
				}
			}
		}

		int builtLevel = -1;
		int level = flipped ? bankTotal - 1 : bankTotal;
		if(cardCount > finalPage && level <= 3) {
			buildPatternTable(level);
			// Pairs per level are 8, 4 and 2 for levels 0 to 2, and 2 for level 3. The loop below
			// halves these per half, giving 4, 2, 1 and 1.
			int pairCount = level < 3 ? 1 << 3 - level : 2;

			for(int half = 0; half < 2; ++half) {
				for(int pair = 0; pair < pairCount / 2; ++pair) {
					int tileA = getSlotValue(level, half, pair, true);
					int tileB = getSlotValue(level, half, pair, false);
					int group = tileA / 15;
					int row = indexOfByte(tileA, 0, null) + group * 8;
					int target = level < 3 ? 107 + slotOffset(level + 1) + pair + group * 15 : 44;
					// A pair is decided once one of its tiles reaches four matches
					if((cachedPairs[row][2 + (level << 1)] == 4 || cachedPairs[row][3 + (level << 1)] == 4) && configBytes[target] == -1) {
						int winner = cachedPairs[row][2 + (level << 1)] == 4 ? tileA : tileB;
						configBytes[target] = (byte)winner;
						// A pair without the active side only raises a dialog at the final level.
						if(tileA != activeSide && tileB != activeSide) {
							if(level == 3) {
								dialogType = 6;
							}
						} else if(winner == activeSide) {
							dialogType = level == 3 ? 2 : 1;
						} else {
							dialogType = level == 3 ? 5 : 4;
						}

						if(dialogType == 2 || dialogType == 5 || dialogType == 6) {
							if(winner == activeSide) {
								int[] totals = new int[cardCounts[activeSide]];

								for(int card = 0; card < cardCounts[activeSide]; ++card) {
									for(int column = 0; column < 7; ++column) {
										totals[card] += boardData[0][card][column + 4];
									}
								}

								byte bestScore = -1;
								bestIndex = 0;

								// Scans the 15 scores at bytes 148 to 162 and breaks ties by the
								// higher card total, so totals must have at least 15 entries.
								for(int index = 148; index < 163; ++index) {
									if(configBytes[index] > bestScore || configBytes[index] == bestScore && totals[bestIndex] < totals[index - 148]) {
										bestIndex = index - 148;
										bestScore = configBytes[index];
									}
								}

								bestIndex += sectionOffset(winner);
							} else {
								bestIndex = sectionOffset(winner) + pickBestSlot(winner, true, false);
							}
						}
					}
				}
			}

			if(level < 3) {
				++level;
				int base = slotOffset(level);
				// After the increment this gives 4, 2 or 1 slots per half for levels 1 to 3.
				int slots = 1 << 3 - level;
				boolean complete = true;

				for(int half = 0; half < 2; ++half) {
					for(int slot = 0; slot < slots; ++slot) {
						if(configBytes[base + 107 + slot + half * 15] == -1) {
							complete = false;
						}
					}
				}

				// flipped makes this advance happen only once. Once set, level is taken one below
				// bankTotal.
				if(complete && !flipped && level <= 3) {
					setLevel(firstItemIndex[level]);
					flipped = true;
				}
			}
		}

		// Runs to the start of the next level, or to edgeCount when bankTotal is the last level.
		for(int entry = first ? finalPage : cardCount - 1; entry < (bankTotal >= firstItemIndex.length - 1 ? edgeCount : firstItemIndex[bankTotal + 1]); ++entry) {
			// graphShorts holds a length and a start for each entry. Each cell spans two adjacency
			// bytes, and a second byte of -1 marks it as unresolved.
			short length = graphShorts[entry << 1];
			short start = graphShorts[(entry << 1) + 1];
			int entryLevel = findLevelIndex(entry);
			// The table is rebuilt only when the level changes between entries.
			if(builtLevel != entryLevel) {
				builtLevel = entryLevel;
				buildPatternTable(entryLevel);
			}

			for(int step = 0; step < length; ++step) {
				int cell = (start >> 1) + step;
				if(adjacencyData[(cell << 1) + 1] == -1) {
					byte packed = adjacencyData[cell << 1];
					// Top bit selects the half, bits 2..4 hold the threshold
					int half = (packed & 0x80) >> 7;
					int threshold = (packed & 0x1c) >> 2;
					byte[] tiles = getTileBytes(packed);
					if(entryLevel == 3) {
						// At the final level the half comes from the order of the two tiles rather
						// than from the packed bit.
						half = tiles[0] < tiles[1] ? 0 : 1;
					}

					int row = indexOfByte(tiles[0], 0, null) + half * 8;
					byte countA = cachedPairs[row][2 + (entryLevel << 1)];
					byte countB = cachedPairs[row][3 + (entryLevel << 1)];
					// The threshold of 0 to 7 must stay below the smaller count plus 4 for the
					// cell to be resolved.
					if(threshold < (countA <= countB ? countA : countB) + 4) {
						adjacencyData[cell << 1] = tiles[0];
						adjacencyData[(cell << 1) + 1] = tiles[1];
						lastIndex = entry;
					}
				}
			}
		}
	}

	/** Fills the two match counts of the given level for each of the 16 cached tiles */
	private static void buildPatternTable(int level) {
		for(int half = 0; half < 2; ++half) {
			for(int slot = 0; slot < 8; ++slot) {
				int[] counts = countMatches(cachedPairs[slot + (half << 3)][0], firstItemIndex[level], level >= firstItemIndex.length - 1 ? edgeCount : firstItemIndex[level + 1], 0, -1, 0);
				cachedPairs[slot + (half << 3)][2 + (level << 1)] = (byte)counts[0];
				cachedPairs[slot + (half << 3)][3 + (level << 1)] = (byte)counts[1];
			}
		}
	}

	/** Returns the last level whose first item index is not above the value */
	private static int findLevelIndex(int value) {
		int found = -1;

		for(int level = 0; level < firstItemIndex.length; ++level) {
			// Returns -1 when the value is below every level start.
			if(value >= firstItemIndex[level]) {
				found = level;
			}
		}

		return found;
	}

	/** Copies the 30 header bytes into one of the two piles */
	private static void copySeedToBoard(int side) {
		if(side == 0) {
			// Side 0 fills bytes 77 to 106, and any other side fills bytes 107 to 136.
			System.arraycopy(headerBytes, 0, configBytes, 77, 30);
		} else {
			System.arraycopy(headerBytes, 0, configBytes, 107, 30);
		}
	}

	/** Sums two totals over the entries in [from, to) that match the tile and pass the filter of the mode */
	private static int[] countMatches(int tile, int from, int to, int mode, int param, int flag) {
		// Groups span 15 tiles and suits span 5, so tile 22 is in group 1 and suit 4.
		int tileGroup = tile / 15;
		int tileSuit = tile / 5;
		int[] totals = new int[2];

		for(int entry = from; entry < to; ++entry) {
			int[] match;
			if((match = findMatchingTile(entry, tile)) != null) {
				if(getTileKind(entry) == 0) {
					int other = match[4] == 1 ? match[2] : match[0];
					int otherGroup = other / 15;
					int otherSuit = other / 5;
					// Mode 0 has no filter. Modes 1 and 2 need the same group or suit, modes 3 and
					// 4 also check the pile value, and mode 5 needs the other tile to equal param.
					if(mode != 1 || tileGroup == otherGroup) {
						if(mode != 2 || tileSuit == otherSuit) {
							if(mode != 3 || tileGroup == otherGroup && configBytes[other + 107] % 15 <= 7) {
								if(mode != 4 || tileGroup != otherGroup && configBytes[other + 107] % 15 <= 7) {
									if(mode != 5 || other == param) {
										// With flag 0, matching entries are counted and split by
										// match[5]. Otherwise their values are summed, oriented by
										// match[4].
										if(flag == 0) {
											// Entries where both values are zero are not counted.
											if(match[1] == 0 && match[3] == 0) {
												continue;
											}

											if(match[5] == 1) {
												totals[0] += 1;
											} else {
												totals[1] += 1;
											}
										} else {
											totals[0] += match[4] == 1 ? match[1] : match[3];
											totals[1] += match[4] == 1 ? match[3] : match[1];
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return totals;
	}

	/** Reorders a slice of cells based on a grouping mode */
	private static void permuteCells(byte[] cells, int offset, int count, int limit, int mode) {
		// A single cell needs no ordering. This also keeps mode 6 from searching for a second
		// position that does not exist.
		if(count == 1) {
			return;
		}
		byte[] stats = new byte[count * 3];
		byte[] keys = new byte[count];
		// Mode 0 scores each tile by its head-to-head results against the other tiles in the
		// slice. Ties fall through to the later modes one by one, up to the random mode 6.
		if(mode == 0) {
			for(int index = 0; index < count; ++index) {
				byte tile = cells[offset + index];
				stats[index * 3] = tile;

				for(int other = 0; other < count; ++other) {
					if(other != index) {
						int[] counts = countMatches(tile, 0, limit, 5, cells[offset + other], 0);
						stats[index * 3 + 1] += (byte)counts[0];
						stats[index * 3 + 2] += (byte)counts[1];
					}
				}

				keys[index] = (byte)(stats[index * 3 + 1] - stats[index * 3 + 2]);
			}

			if(sortParallel(keys, cells, offset, count, false)) {
				return;
			}

			permuteWithKeys(cells, keys, offset, count, limit, 0);
			return;
		}

		if(mode >= 1 && mode <= 4) {
			// Suit ordering only applies when every tile shares a suit. Otherwise the slice moves
			// straight to mode 3.
			if(mode == 2) {
				boolean sameGroup = true;
				int group = cells[offset] / 5;

				for(int index = 1; index < count; ++index) {
					if(cells[offset + index] / 5 != group) {
						sameGroup = false;
						break;
					}
				}

				if(!sameGroup) {
					permuteCells(cells, offset, count, limit, mode + 1);
					return;
				}
			}

			for(int index = 0; index < count; ++index) {
				byte tile = cells[offset + index];
				stats[index * 3] = tile;
				int[] counts = countMatches(tile, 0, limit, mode, 0, 0);
				stats[index * 3 + 1] = (byte)counts[0];
				stats[index * 3 + 2] = (byte)counts[1];
				// This avoids dividing by zero when there are no matches.
				if(counts[0] == 0 && counts[1] == 0) {
					keys[index] = 0;
				} else {
					// Share of the first total in percent
					keys[index] = (byte)(stats[index * 3 + 1] * 100 / (stats[index * 3 + 1] + stats[index * 3 + 2]));
				}
			}

			if(sortParallel(keys, cells, offset, count, false)) {
				return;
			}

			permuteWithKeys(cells, keys, offset, count, limit, mode);
		}

		if(mode == 5) {
			int[] scores = new int[count];

			for(int index = 0; index < count; ++index) {
				int[] counts = countMatches(cells[offset + index], 0, limit, 0, 0, 1);
				scores[index] = counts[0] - counts[1];
			}

			boolean distinct = true;

			for(int left = 0; left < count; ++left) {
				for(int right = left + 1; right < count; ++right) {
					if(scores[left] == scores[right]) {
						distinct = false;
					}

					if(scores[left] < scores[right]) {
						int score = scores[left];
						scores[left] = scores[right];
						scores[right] = score;
						byte cell = cells[left + offset];
						cells[left + offset] = cells[right + offset];
						cells[right + offset] = cell;
					}
				}
			}

			if(distinct) {
				return;
			}

			int groupStart = 0;
			int consumed = 0;
			int boundary;
			// If all scores are equal, the whole slice is passed to the next mode.
			if((boundary = firstDifferenceInt(scores, 0, count)) == -1) {
				permuteCells(cells, offset, count, limit, mode + 1);
			}

			while(boundary != -1) {
				if(boundary - groupStart != 1) {
					permuteCells(cells, groupStart + offset, boundary - groupStart, limit, mode + 1);
				}

				consumed += boundary - groupStart;
				groupStart = boundary;
				boundary = firstDifferenceInt(scores, groupStart, count - consumed);
			}

			if(groupStart != 0) {
				permuteCells(cells, groupStart + offset, count - groupStart, limit, mode + 1);
			}
		}

		if(mode == 6) {
			// Swaps two different random positions, twice
			for(int round = 0; round < 2; ++round) {
				int from = MathUtil.randomRange(0, count);
				int to;

				for(to = from; to == from; to = MathUtil.randomRange(0, count)) {
				}

				swapCells(cells, from + offset, to + offset, 1);
			}
		}
	}

	/** Orders each run of equal keys further with the next mode */
	private static void permuteWithKeys(byte[] cells, byte[] keys, int offset, int count, int limit, int mode) {
		int groupStart = 0;
		int consumed = 0;
		int boundary;
		// If all keys are equal, the whole slice is passed to the next mode.
		if((boundary = firstDifference(keys, 0, count)) == -1) {
			permuteCells(cells, offset, count, limit, mode + 1);
		}

		while(boundary != -1) {
			if(boundary - groupStart != 1) {
				permuteCells(cells, groupStart + offset, boundary - groupStart, limit, mode + 1);
			}

			consumed += boundary - groupStart;
			groupStart = boundary;
			boundary = firstDifference(keys, groupStart, count - consumed);
		}

		if(groupStart != 0) {
			permuteCells(cells, groupStart + offset, count - groupStart, limit, mode + 1);
		}
	}

	/** Returns the five entries of a group from the header or the pile, or null if there are not five */
	private static byte[] collectFive(int side, int group) {
		byte[] found = new byte[5];
		byte[] source;
		int base = 0;
		if(side == 0) {
			source = headerBytes;
		} else {
			source = configBytes;
			base = 107;
			// The pile is only searched once cardCount is above 1.
			if(cardCount <= 1) {
				return null;
			}
		}

		int foundCount = 0;
		// Groups 0 to 2 sit in the first half of 15 bytes, and groups 3 to 5 in the second.
		int half = group < 3 ? 0 : 1;

		for(int index = 0; index < 15; ++index) {
			if(source[base + index + half * 15] / 5 == group) {
				found[foundCount++] = source[base + index + half * 15];
			}
		}

		if(foundCount == 5) {
			return found;
		} else {
			return null;
		}
	}

	/** Finds where a value sits in the header, the pile or the given array */
	private static int indexOfByte(int value, int which, byte[] custom) {
		byte[] source;
		int base = 0;
		if(which == 0) {
			source = headerBytes;
		} else if(which == 1) {
			source = configBytes;
			base = 107;
		} else {
			source = custom;
		}

		if(source == null) {
			return -1;
		} else {
			if(which == 0 || which == 1) {
				for(int index = 0; index < 30; ++index) {
					if(value == source[base + index]) {
						// Positions are reported within their half, so a match at byte 17 returns
						// 2.
						return index - (index >= 15 ? 15 : 0);
					}
				}
			} else {
				// Only the first five entries of the custom array are checked.
				for(int index = 0; index < 5; ++index) {
					if(value == custom[index]) {
						return index;
					}
				}
			}

			return -1;
		}
	}

	/** Swaps two entries in an array */
	private static void swapCells(byte[] cells, int first, int second, int unused) {
		byte cell = cells[first];
		cells[first] = cells[second];
		cells[second] = cell;
	}

	/** Finds the first later entry that differs from the start */
	private static int firstDifference(byte[] values, int from, int count) {
		// Returns -1 when the whole run equals its first value.
		for(int index = from; index < values.length && index < from + count; ++index) {
			if(values[index] != values[from]) {
				return index;
			}
		}

		return -1;
	}

	/** Finds the first later entry that differs for integer values */
	private static int firstDifferenceInt(int[] values, int from, int count) {
		for(int index = from; index < values.length && index < from + count; ++index) {
			if(values[index] != values[from]) {
				return index;
			}
		}

		return -1;
	}

	/** Sorts key and value arrays together from highest to lowest and tells whether all keys differ */
	private static boolean sortParallel(byte[] primary, byte[] secondary, int offset, int count, boolean unused) {
		int primaryOffset = 0;
		// When the arrays differ in length, the keys start at 0 and only the values are offset.
		if(primary.length == secondary.length) {
			primaryOffset = offset;
		}

		boolean distinct = true;

		for(int left = 0; left < count; ++left) {
			for(int right = left + 1; right < count; ++right) {
				if(primary[left + primaryOffset] == primary[right + primaryOffset]) {
					distinct = false;
				}

				if(primary[left + primaryOffset] < primary[right + primaryOffset]) {
					swapCells(primary, left + primaryOffset, right + primaryOffset, 1);
					swapCells(secondary, left + offset, right + offset, 1);
				}
			}
		}

		// True means no keys are tied, so no further ordering is needed.
		return distinct;
	}

	/** Stores two values at the given entry of the table that starts at byte 163 of the config */
	private static void storeBoardEntry(int index, int low, int high) {
		// Entry 3 is stored at bytes 169 and 170, and both values are narrowed to bytes.
		configBytes[163 + (index << 1)] = (byte)low;
		configBytes[163 + (index << 1) + 1] = (byte)high;
	}

}
