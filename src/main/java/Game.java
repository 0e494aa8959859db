/*
 * Handles two jobs: it switches between menu screens, and it does the season's post-season
 * bookkeeping. enterState maps a screen id to a screenState and resets the per-screen counters.
 * updatePlayoffs caches the first eight entries of each 15-entry half of standingsOrder in
 * playoffTable, and tallies each round from the schedule through countMatches. It then records
 * decided pairs and a finals MVP in saveData and fills in schedule entries that still lack their
 * two teams. breakTies orders tied slices by cascading through countMatches filter modes, then
 * point margin, then random swaps. All of this works on shared static state: saveData,
 * standingsOrder, the schedule arrays and the day counters.
 */
import javax.microedition.lcdui.Canvas;

// The game screen logic and menu navigation
public final class Game extends Canvas implements Runnable {
	/**
	 * Player count per team; updatePlayoffs sizes the rating totals from it and loops over that
	 * many roster rows.
	 */
	private static int[] teamSizes;
	public static int screenState;
	public static int menuPhase;
	static int tick;
	static int phaseTimer;
	static Entity[] entities;
	static Session session;
	public static int selectedTeam;
	public static int otherSide;
	private static int menuIndex;
	private static int scrollOffset;
	private static int dragTarget;
	private static int cooldown;
	private static int boxScoreTeam;
	private static int scrollX;
	private static int scrollY;
	private static int hintIndex;
	static int[] scoreTable;
	static int[] rankTable;
	/**
	 * Index 0 is the roster read for the MVP pick, where bytes 4 to 10 of each player row are
	 * seven ratings that are summed.
	 */
	static byte[][][] rosterRecords;
	static int gameMode;
	static boolean paused;
	static int roundIndex;
	static int roundCount;
	static int selectedIndex;
	private static String[] strings;
	public static int charSet;
	private static int listScroll;
	static int dialogType;
	private static boolean newsJinglePending;
	static int currentScreen;
	static int cursor;
	private static int selectedItemId;
	static int visibleRows;
	static int previousScreen;
	private static int previousCursor;
	static int animStep;
	private static int animTicks;
	private static int blinkTicks;
	private static int countFx;
	private static boolean openedInMatch;
	private static short[] scheduleIndex;
	private static byte[] scheduleTeams;
	private static boolean roundAdvanced;
	/**
	 * A player slot plus sectionOffset of the winning team, set only when a finals result is
	 * recorded.
	 */
	private static int finalsMvp;
	private static byte[] standingsOrder;
	public static int seasonDay;
	private static int lastScheduledDay;
	private static int regularSeasonDays;
	private static int totalSeasonDays;
	private static int[] roundStartDays;
	public static int playoffRound;
	private static byte[][] playoffTable;
	/**
	 * Shared byte store: byte 44 holds the finals winner, bytes 77 and 107 start the two 30-byte
	 * copies made by storeStandings, bytes 148 to 162 are per-player scores scanned for the MVP,
	 * and game values start at 163; -1 marks a winner slot not yet decided.
	 */
	static byte[] saveData;

	/** Switches to the screen that belongs to the given state and resets the per-screen counters */
	static void enterState(int screen, int newCursor) {
		// Default for screens that set no menuIndex of their own; branches below may override it.
		menuIndex = -1;
		if(screen == 25) {
			screenState = 4;
			if(gameMode == 8) {
				// The hint id is 346 plus the parity of the random value, so 346 or 347 for a
				// non-negative draw; mode 16 uses 343 or 344, and other modes 329 plus the value
				// mod 7.
				hintIndex = MathUtil.randomRange(0, 10) % 2 + 346;
			} else if(gameMode == 16) {
				hintIndex = MathUtil.randomRange(0, 10) % 2 + 343;
			} else {
				hintIndex = 329 + MathUtil.randomRange(0, 21) % 7;
			}
		} else if(screen == 23) {
			screenState = 33;
			// Modes 8 through 64 open with item 1 preselected instead of item 0.
			if(gameMode >= 8 && gameMode <= 64) {
				menuIndex = 1;
			} else {
				menuIndex = 0;
			}

			openedInMatch = false;
		} else if(screen == 52) {
			screenState = 34;
		} else if(screen == 7) {
			screenState = 35;
			openedInMatch = false;
			dragTarget = -1;
		} else if(screen != 29 && screen != 24) {
			// Screens 9, 4 and 43 share state 10; only 43 also preselects item 6. Screens 29 and
			// 24 fall to the outer else and share state 36 with a cleared cooldown.
			if(screen != 9 && screen != 4 && screen != 43) {
				if(screen == 27) {
					screenState = 3;
					menuPhase = 0;
					dialogType = -1;
					// Start item depends on the display: 3 on widescreen, otherwise 2, and 4 when
					// charSet is 4 on a high-res screen.
					menuIndex = Renderer.isWidescreen() ? 3 : 2;
					if(charSet == 4 && Renderer.isHighRes()) {
						menuIndex = 4;
					}

					Sound.playSound(9, false);
				} else if(screen == 54) {
					screenState = 49;
				} else if(screen == 6) {
					screenState = 16;
					menuIndex = 5;
				} else if(screen == 15) {
					screenState = 14;
				} else if(screen == 18) {
					screenState = 26;
				} else if(screen == 3) {
					screenState = 25;
					menuPhase = 0;
				} else if(screen == 16) {
					screenState = 21;
				} else if(screen == 19) {
					screenState = 50;
				} else if(screen == 21) {
					// Screen 21 only resets input and keeps the current screenState.
					resetInput();
				} else if(screen == 0) {
					screenState = 22;
				} else if(screen == 33) {
					screenState = 37;
				} else if(screen == 35) {
					screenState = 38;
				} else if(screen == 38) {
					screenState = 42;
					listScroll = 0;
				} else if(screen == 37) {
					screenState = 39;
					listScroll = 0;
				} else if(screen == 46) {
					screenState = 44;
				} else if(screen == 34) {
					screenState = 45;
					newsJinglePending = true;
				} else if(screen != 40 && screen != 39) {
					if(screen == 31) {
						screenState = 9;
						boxScoreTeam = selectedTeam;
						scrollX = 0;
						scrollY = 0;
					}
				} else {
					screenState = 43;
				}
			} else {
				if(screen == 43) {
					menuIndex = 6;
				}

				screenState = 10;
			}
		} else {
			screenState = 36;
			cooldown = 0;
		}

		// The previous screen and cursor are saved before being overwritten, and the counters
		// below restart each screen's scrolling and animation at zero.
		previousScreen = currentScreen;
		previousCursor = cursor;
		currentScreen = screen;
		cursor = newCursor;
		scrollOffset = 0;
		visibleRows = 0;
		animStep = 0;
		animTicks = 0;
		blinkTicks = 0;
		countFx = 0;
		selectedItemId = -1;
	}

	/** Draws screen 8 with its label taken from the string table */
	private static void drawLabelPanel(int index) {
		loadScreen(8, true);
		drawNamedItem(strings[index], 8, 4, false);
		// With cursor 0 the first test fails and the second always holds, so element 8 is drawn;
		// any other cursor draws element 7.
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
		// Same choice as drawLabelPanel: cursor 0 draws itemB, any other cursor draws itemA.
		if(cursor != 0) {
			drawElement(screen, itemA);
		} else if(cursor != 1) {
			drawElement(screen, itemB);
		}

		drawElementHighlighted(screen, itemC);
		drawElementHighlighted(screen, itemD);
	}

	/** Carries out one step of the solver */
	private static void updatePlayoffs(boolean fromStart) {
		// Recomputed on every call from seasonDay; -1 before the first round start.
		playoffRound = playoffRoundOf(seasonDay);
		if(playoffTable == null) {
			// Built only once. The 16 rows are 2 halves of 8 slots. Column 0 holds the tile,
			// column 1 its count below regularSeasonDays, and columns 2+2L and 3+2L the two counts of
			// level L, so level 3 uses columns 8 and 9.
			playoffTable = new byte[16][10];

			for(int half = 0; half < 2; ++half) {
				for(int slot = 0; slot < 8; ++slot) {
					// The first 8 of each 15-entry half are copied, so row slot+8*half mirrors
					// position slot of that half.
					byte team = standingsOrder[slot + half * 15];
					playoffTable[slot + (half << 3)][0] = team;
					// Only totals[0] of countMatches over days 0 to regularSeasonDays-1 is kept.
					playoffTable[slot + (half << 3)][1] = (byte)countMatches(team, 0, regularSeasonDays, 0, -1, 0)[0];
				}
			}
		}

		int builtRound = -1;
		int round = roundAdvanced ? playoffRound - 1 : playoffRound;
		if(seasonDay > regularSeasonDays && round <= 3) {
			countSeriesRecords(round);
			// Slots per half are 8, 4 and 2 for rounds 0 to 2 and 2 for the finals, so the loop
			// below visits 4, 2, 1 and 1 pairs per half.
			int slotCount = round < 3 ? 1 << 3 - round : 2;

			for(int half = 0; half < 2; ++half) {
				for(int series = 0; series < slotCount / 2; ++series) {
					int team = getSlotValue(round, half, series, true);
					int opponent = getSlotValue(round, half, series, false);
					int conference = team / 15;
					// The position inside the half plus 8 per conference matches the row numbering
					// used when playoffTable was built.
					int row = indexOfByte(team, 0, null) + conference * 8;
					// Winners go into the next round's slots at 107, offset 15 per conference, and
					// the finals winner to byte 44; the -1 test below makes each pair get recorded
					// once.
					int winnerSlot = round < 3 ? 107 + slotOffset(round + 1) + series + conference * 15 : 44;
					// A pair is decided once one of its tiles reaches four matches
					if((playoffTable[row][2 + (round << 1)] == 4 || playoffTable[row][3 + (round << 1)] == 4) && saveData[winnerSlot] == -1) {
						// Column 2+2r counts for the row's own team, so a 4 there means team won;
						// otherwise the opponent reached 4.
						int winner = playoffTable[row][2 + (round << 1)] == 4 ? team : opponent;
						saveData[winnerSlot] = (byte)winner;
						// dialogType is written only when the selected team played, or for a
						// finals pair of others; otherwise it keeps its earlier value.
						if(team != selectedTeam && opponent != selectedTeam) {
							if(round == 3) {
								dialogType = 6;
							}
						} else if(winner == selectedTeam) {
							dialogType = round == 3 ? 2 : 1;
						} else {
							dialogType = round == 3 ? 5 : 4;
						}

						if(dialogType == 2 || dialogType == 5 || dialogType == 6) {
							if(winner == selectedTeam) {
								int[] ratingTotals = new int[teamSizes[selectedTeam]];

								for(int player = 0; player < teamSizes[selectedTeam]; ++player) {
									for(int rating = 0; rating < 7; ++rating) {
										ratingTotals[player] += rosterRecords[0][player][rating + 4];
									}
								}

								byte bestScore = -1;
								finalsMvp = 0;

								// Scans the 15 score bytes at 148..162: a higher score wins, and
								// an equal score wins if that player's rating sum is higher.
								// Example: scores 9 and 9 with sums 40 and 52 pick the second.
								for(int index = 148; index < 163; ++index) {
									if(saveData[index] > bestScore || saveData[index] == bestScore && ratingTotals[finalsMvp] < ratingTotals[index - 148]) {
										finalsMvp = index - 148;
										bestScore = saveData[index];
									}
								}

								// Adds the winner's section start to the player slot.
								finalsMvp += sectionOffset(winner);
							} else {
								finalsMvp = sectionOffset(winner) + pickBestSlot(winner, true, false);
							}
						}
					}
				}
			}

			// After recording, checks whether every slot of the next round is filled in both
			// halves.
			if(round < 3) {
				++round;
				int base = slotOffset(round);
				int slots = 1 << 3 - round;
				boolean complete = true;

				for(int half = 0; half < 2; ++half) {
					for(int slot = 0; slot < slots; ++slot) {
						if(saveData[base + 107 + slot + half * 15] == -1) {
							complete = false;
						}
					}
				}

				// roundAdvanced makes this advance happen only once. Once set, level is taken one below
				// playoffRound.
				if(complete && !roundAdvanced && round <= 3) {
					setLevel(roundStartDays[round]);
					roundAdvanced = true;
				}
			}
		}

		// Runs to the start of the next level, or to totalSeasonDays when playoffRound is the last level.
		for(int day = fromStart ? regularSeasonDays : seasonDay - 1; day < (playoffRound >= roundStartDays.length - 1 ? totalSeasonDays : roundStartDays[playoffRound + 1]); ++day) {
			// scheduleIndex holds a length and a start for each entry. Each cell spans two adjacency
			// bytes, and a second byte of -1 marks it as unresolved.
			short gameCount = scheduleIndex[day << 1];
			// start is halved below to a cell number. The day walk begins at regularSeasonDays
			// when fromStart is set, otherwise at seasonDay-1.
			short start = scheduleIndex[(day << 1) + 1];
			int dayRound = playoffRoundOf(day);
			// Series counts are rebuilt only when the day's round changes, so a run of days in one
			// round costs one countSeriesRecords call.
			if(builtRound != dayRound) {
				builtRound = dayRound;
				countSeriesRecords(dayRound);
			}

			for(int step = 0; step < gameCount; ++step) {
				int cell = (start >> 1) + step;
				// Only entries whose second byte is -1 are touched; resolved entries hold the two
				// team numbers.
				if(scheduleTeams[(cell << 1) + 1] == -1) {
					byte packed = scheduleTeams[cell << 1];
					// Top bit selects the half, bits 2..4 hold the threshold
					int half = (packed & 0x80) >> 7;
					int gameNumber = (packed & 0x1c) >> 2;
					byte[] teams = getTileBytes(packed);
					// In the finals the half bit is not used; comparing the two team numbers picks
					// the half.
					if(dayRound == 3) {
						half = teams[0] < teams[1] ? 0 : 1;
					}

					int row = indexOfByte(teams[0], 0, null) + half * 8;
					byte wins = playoffTable[row][2 + (dayRound << 1)];
					byte losses = playoffTable[row][3 + (dayRound << 1)];
					// A pair needs at most 4 plus the smaller count of games. Example: at 3-1 the
					// bound is 5, so games 0 to 4 get their teams and games 5 and 6 stay
					// unresolved until the trailing side wins another.
					if(gameNumber < (wins <= losses ? wins : losses) + 4) {
						scheduleTeams[cell << 1] = teams[0];
						scheduleTeams[(cell << 1) + 1] = teams[1];
						// Remembers the latest day that got a resolved entry.
						lastScheduledDay = day;
					}
				}
			}
		}
	}

	/** Fills the two match counts of the given level for each of the 16 cached tiles */
	private static void countSeriesRecords(int round) {
		for(int half = 0; half < 2; ++half) {
			for(int slot = 0; slot < 8; ++slot) {
				// The day range runs from this round's start up to the next round's start, or up
				// to totalSeasonDays for the last round; mode 0 counts every game.
				int[] counts = countMatches(playoffTable[slot + (half << 3)][0], roundStartDays[round], round >= roundStartDays.length - 1 ? totalSeasonDays : roundStartDays[round + 1], 0, -1, 0);
				playoffTable[slot + (half << 3)][2 + (round << 1)] = (byte)counts[0];
				playoffTable[slot + (half << 3)][3 + (round << 1)] = (byte)counts[1];
			}
		}
	}

	/** Returns the last level whose first item index is not above the value */
	private static int playoffRoundOf(int day) {
		int found = -1;

		// Every start is checked and the highest matching index kept. With starts 80, 95, 105,
		// 112, day 100 gives 1 and day 70 gives -1.
		for(int round = 0; round < roundStartDays.length; ++round) {
			if(day >= roundStartDays[round]) {
				found = round;
			}
		}

		return found;
	}

	/** Copies the 30 header bytes into one of the two piles */
	private static void storeStandings(int side) {
		// Side 0 writes bytes 77..106 and any other side writes 107..136, the area read by
		// indexOfByte with which 1 and by getDivisionTeams.
		if(side == 0) {
			System.arraycopy(standingsOrder, 0, saveData, 77, 30);
		} else {
			System.arraycopy(standingsOrder, 0, saveData, 107, 30);
		}
	}

	/** Sums two totals over the entries in [from, to) that match the tile and pass the filter of the mode */
	private static int[] countMatches(int team, int from, int to, int mode, int targetTeam, int sumPoints) {
		// Fifteen numbers per conference and five per division, so team 17 is conference 1,
		// division 3.
		int conference = team / 15;
		int division = team / 5;
		int[] totals = new int[2];

		for(int day = from; day < to; ++day) {
			int[] game;
			// Days with no entry for the team, and entries whose getTileKind is not 0, add
			// nothing.
			if((game = findMatchingTile(day, team)) != null) {
				if(getTileKind(day) == 0) {
					// game[4] == 1 puts the team at game[0] with the opponent at game[2];
					// otherwise the sides are reversed.
					int opponent = game[4] == 1 ? game[2] : game[0];
					int opponentConference = opponent / 15;
					int opponentDivision = opponent / 5;
					// Filters by mode: 1 same conference, 2 same division, 3 same conference with
					// the byte at 107+opponent at most 7 after mod 15, 4 the other conference with
					// that same test, 5 only targetTeam; mode 0 keeps every game.
					if(mode != 1 || conference == opponentConference) {
						if(mode != 2 || division == opponentDivision) {
							if(mode != 3 || conference == opponentConference && saveData[opponent + 107] % 15 <= 7) {
								if(mode != 4 || conference != opponentConference && saveData[opponent + 107] % 15 <= 7) {
									if(mode != 5 || opponent == targetTeam) {
										if(sumPoints == 0) {
											// In count mode a game with both values zero adds to
											// neither total.
											if(game[1] == 0 && game[3] == 0) {
												continue;
											}

											// game[5] == 1 adds to the first total; anything else
											// adds to the second.
											if(game[5] == 1) {
												totals[0] += 1;
											} else {
												totals[1] += 1;
											}
										} else {
											// Point mode adds the team's own value to totals[0]
											// and the opponent's to totals[1], so their difference
											// is the margin.
											totals[0] += game[4] == 1 ? game[1] : game[3];
											totals[1] += game[4] == 1 ? game[3] : game[1];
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
	private static void breakTies(byte[] teams, int offset, int count, int limit, int mode) {
		// A single cell is already ordered; this ends the recursion and lets mode 6 rely on two
		// positions.
		if(count == 1) {
			return;
		}
		byte[] records = new byte[count * 3];
		byte[] keys = new byte[count];
		// Mode 0 looks only at games among the tied cells, using countMatches mode 5 against each
		// other member.
		if(mode == 0) {
			for(int index = 0; index < count; ++index) {
				byte team = teams[offset + index];
				records[index * 3] = team;

				for(int other = 0; other < count; ++other) {
					if(other != index) {
						int[] counts = countMatches(team, 0, limit, 5, teams[offset + other], 0);
						records[index * 3 + 1] += (byte)counts[0];
						records[index * 3 + 2] += (byte)counts[1];
					}
				}

				// The key is the head-to-head margin; for example, 3 and 1 give 2.
				keys[index] = (byte)(records[index * 3 + 1] - records[index * 3 + 2]);
			}

			// A true result means every key differs and the order is final.
			if(sortParallel(keys, teams, offset, count, false)) {
				return;
			}

			breakTieGroups(teams, keys, offset, count, limit, 0);
			return;
		}

		if(mode >= 1 && mode <= 4) {
			// Mode 2 applies only when all cells share a division; otherwise the cascade moves on
			// to mode 3.
			if(mode == 2) {
				boolean sameDivision = true;
				int division = teams[offset] / 5;

				for(int index = 1; index < count; ++index) {
					if(teams[offset + index] / 5 != division) {
						sameDivision = false;
						break;
					}
				}

				if(!sameDivision) {
					breakTies(teams, offset, count, limit, mode + 1);
					return;
				}
			}

			for(int index = 0; index < count; ++index) {
				byte team = teams[offset + index];
				records[index * 3] = team;
				int[] counts = countMatches(team, 0, limit, mode, 0, 0);
				records[index * 3 + 1] = (byte)counts[0];
				records[index * 3 + 2] = (byte)counts[1];
				// Example: 6 and 4 give 6*100/10 = 60, while 0 and 0 give key 0 without a
				// division.
				if(counts[0] == 0 && counts[1] == 0) {
					keys[index] = 0;
				} else {
					// Share of the first total in percent
					keys[index] = (byte)(records[index * 3 + 1] * 100 / (records[index * 3 + 1] + records[index * 3 + 2]));
				}
			}

			if(sortParallel(keys, teams, offset, count, false)) {
				return;
			}

			breakTieGroups(teams, keys, offset, count, limit, mode);
		}

		// Mode 5 orders by total point margin over days before limit, with no filter.
		if(mode == 5) {
			int[] pointDiffs = new int[count];

			for(int index = 0; index < count; ++index) {
				int[] counts = countMatches(teams[offset + index], 0, limit, 0, 0, 1);
				pointDiffs[index] = counts[0] - counts[1];
			}

			boolean distinct = true;

			// Exchange sort from high to low that moves cells along with their margins and notes
			// any equal pair.
			for(int left = 0; left < count; ++left) {
				for(int right = left + 1; right < count; ++right) {
					if(pointDiffs[left] == pointDiffs[right]) {
						distinct = false;
					}

					if(pointDiffs[left] < pointDiffs[right]) {
						int score = pointDiffs[left];
						pointDiffs[left] = pointDiffs[right];
						pointDiffs[right] = score;
						byte team = teams[left + offset];
						teams[left + offset] = teams[right + offset];
						teams[right + offset] = team;
					}
				}
			}

			if(distinct) {
				return;
			}

			// Same run splitting as breakTieGroups, but over int margins.
			int groupStart = 0;
			int consumed = 0;
			int boundary;
			if((boundary = firstDifferenceInt(pointDiffs, 0, count)) == -1) {
				breakTies(teams, offset, count, limit, mode + 1);
			}

			while(boundary != -1) {
				if(boundary - groupStart != 1) {
					breakTies(teams, groupStart + offset, boundary - groupStart, limit, mode + 1);
				}

				consumed += boundary - groupStart;
				groupStart = boundary;
				boundary = firstDifferenceInt(pointDiffs, groupStart, count - consumed);
			}

			if(groupStart != 0) {
				breakTies(teams, groupStart + offset, count - groupStart, limit, mode + 1);
			}
		}

		if(mode == 6) {
			// Swaps two different random positions, twice
			for(int round = 0; round < 2; ++round) {
				// count is at least 2 here, so the loop below keeps drawing until it gets a
				// position other than from.
				int from = MathUtil.randomRange(0, count);
				int to;

				for(to = from; to == from; to = MathUtil.randomRange(0, count)) {
				}

				swapCells(teams, from + offset, to + offset, 1);
			}
		}
	}

	/** Orders each run of equal keys further with the next mode */
	private static void breakTieGroups(byte[] teams, byte[] keys, int offset, int count, int limit, int mode) {
		// Keys are sorted high to low and indexed from 0, while teams are indexed from offset.
		// With keys 5,5,3,1,1, cells 0-1 recurse, cell 2 stands alone, and after the loop cells
		// 3-4 recurse with mode+1.
		int groupStart = 0;
		int consumed = 0;
		int boundary;
		// -1 at the start means every key is equal, so the whole slice goes to the next mode and
		// groupStart stays 0.
		if((boundary = firstDifference(keys, 0, count)) == -1) {
			breakTies(teams, offset, count, limit, mode + 1);
		}

		while(boundary != -1) {
			if(boundary - groupStart != 1) {
				breakTies(teams, groupStart + offset, boundary - groupStart, limit, mode + 1);
			}

			consumed += boundary - groupStart;
			groupStart = boundary;
			boundary = firstDifference(keys, groupStart, count - consumed);
		}

		if(groupStart != 0) {
			breakTies(teams, groupStart + offset, count - groupStart, limit, mode + 1);
		}
	}

	/** Returns the five entries of a group from the header or the pile, or null if there are not five */
	private static byte[] getDivisionTeams(int table, int division) {
		byte[] found = new byte[5];
		byte[] source;
		int base = 0;
		if(table == 0) {
			source = standingsOrder;
		} else {
			source = saveData;
			base = 107;
			// The pile is only searched once seasonDay is above 1.
			if(seasonDay <= 1) {
				return null;
			}
		}

		int foundCount = 0;
		// Divisions 0 to 2 lie in the first 15-entry half and 3 to 5 in the second, matching
		// division = number / 5.
		int half = division < 3 ? 0 : 1;

		for(int index = 0; index < 15; ++index) {
			if(source[base + index + half * 15] / 5 == division) {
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
			source = standingsOrder;
		} else if(which == 1) {
			source = saveData;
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
						// Returns the position inside its half, so index 17 gives 2; the custom
						// array is searched only in its first five entries.
						return index - (index >= 15 ? 15 : 0);
					}
				}
			} else {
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
		// Stops at the array end as well as at from+count; -1 means every value in range equals
		// values[from].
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
		// When both arrays have the same length they share offset; otherwise primary is a local
		// key array indexed from 0, as breakTies passes it.
		if(primary.length == secondary.length) {
			primaryOffset = offset;
		}

		boolean distinct = true;

		// Each position pair is compared, and distinct turns false once two keys meet as equal.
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

		return distinct;
	}

	/** Stores two values at the given entry of the table that starts at byte 163 of the config */
	private static void storeGameScore(int game, int firstScore, int secondScore) {
		// Entry n uses bytes 163+2n and 164+2n; for example, game 3 writes 169 and 170.
		saveData[163 + (game << 1)] = (byte)firstScore;
		saveData[163 + (game << 1) + 1] = (byte)secondScore;
	}

}
