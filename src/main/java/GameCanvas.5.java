import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	private static int[] animFrames;
	private static String[] labels;
	private static GloftNBA10 game;
	private static Graphics graphics;
	public static int screenId;
	public static Sprite[] sprites;
	private static int teamPaletteIndex;
	private static byte[] playerRecords;
	private static byte[] teamRecords;
	private static byte[] playerInfo;
	public static SoundManager soundManager;
	public static int currentState;
	static int mapWidth;
	private static int mapHeight;
	private static byte[] mapData;
	static Actor[] homeActors;
	static Actor[] awayActors;
	static GameObject[] homeObjects;
	static GameObject[] awayObjects;
	static GameState gameState;
	private static Image splashImage;
	private static int loadStep;
	public static int difficulty;
	public static int matchOption;
	public static int homeTeam;
	public static int awayTeam;
	private static int customPlayerA;
	private static int customPlayerB;
	private static boolean playerIsHome;
	public static boolean running;
	static int viewX;
	static int viewY;
	static short[] mapTiles;
	private static int loadingTipIndex;
	private static int extraLoadSteps;
	private static byte[][] teamData;
	private static int[] spotPositions;
	static int[] zonePositions;
	static int[] boundsX;
	static int[] boundsY;
	static byte[][][] rosters;
	private static String[] menuTexts;
	private static String[] helpTexts;
	static int gameMode;
	private static Actor previewPlayer;
	public static short[] frameTable;
	private static int lastTileX;
	private static int lastTileY;
	private static int lastTileEndX;
	private static int lastTileEndY;
	private static short viewTop;
	private static short viewBottom;
	private static short tileRows;
	private static Image courtImageA;
	private static Image courtImageB;
	private static int courtTilesA;
	private static int courtTilesB;
	private static int bufferHeight;
	private static int fadeCounter;
	private static boolean loadingPaused;
	private static String[] strings;
	private static int language;
	private static boolean keepPaletteData;
	private static short[] textOffsets;
	private static byte[] textData;
	private static short[] comboIndex;
	private static byte[] comboData;
	private static byte[] comboDataCopy;
	private static byte[] savedCombos;
	private static int unlockedCombos;
	private static int baseComboCount;
	private static int comboCount;
	private static int[] comboGroupStarts;
	private static int comboEndIndex;
	private static int comboStopIndex;
	private static int comboSpecialIndex;
	private static int specialTeam;
	private static int specialLogo;
	static byte[] settings;

	// Performs one step of the start-up loading sequence per call.
	private static void loadStartup()
	{
		if (loadStep == -1)
		{
			drawBox(0, -1, 0, 0, 128, 160);
		}
		else if (loadStep == 0)
		{
			try
			{
				viewTop = 0;
				viewBottom = 160;
				bufferHeight = (tileRows = (short) (160 + 8 - 1 >> 3)) + 1 << 3;
				repaintScreen();
			}
			catch (Exception e) {}
			loadRecordStore(false);
			if (settings[44] >= 0)
			{
				applySettings(true);
				loadRecordStore(true);
			}
			strings = loadStrings("/0str.bin");
			adjustTextMarkers();
			// the string table names its own language
			String lang;
			language = (lang = strings[60]).equals("FR") ? 1
					: lang.equals("IT") ? 2
					: lang.equals("DE") ? 3
					: lang.equals("SP") ? 4
					: lang.equals("PT") ? 5
					: lang.equals("BR") ? 6
					: lang.equals("TR") ? 7
					: lang.equals("PL") ? 8 : lang.equals("RU") ? 9 : lang.equals("JP") ? 10 : lang.equals("CZ") ? 11 : 0;
			settings[5] = (byte) language;
			Sprite[] allSprites = sprites = new Sprite[39];
			openPack(strings[0]);
			allSprites[22] = new Sprite(readPackEntry(0));
			sprites[22].buildCache(0, 0, -1, -1, true);
			new Actor(0, 0);
			drawBox(0, -1, 0, 0, 128, 160);
		}
		else if (loadStep >= 51 && loadStep < 59)
		{
			if (loadStep == 51)
			{
				loadSound(-1);
			}
			loadSound(loadStep - 50 - 1);
		}
		else if (loadStep == 59)
		{
			openPack(strings[31]);
			sprites[11] = new Sprite(readPackEntry(0));
			sprites[11].buildFontCache(strings[31], 6, true);
			sprites[11].finishLoading();
			new GameState(0, 0);
		}
		else if (loadStep == 60)
		{
			textOffsets = new short[56];
			try
			{
				DataInputStream stream;
				int totalSize;
				textData = new byte[(totalSize = (stream = openPack(strings[45])).readUnsignedShort()) - 112];
				for (int k = 0; k < 56; k++)
				{
					textOffsets[k] = (short) stream.readUnsignedShort();
				}
				stream.read(textData, 0, totalSize - 112);
				closePack();
			}
			catch (Exception e) {}
			openPack(strings[47]);
			sprites[23] = new Sprite(readPackEntry(0));
			sprites[23].buildCache(0, 0, -1, -1, true);
		}
		else if (loadStep == 61)
		{
			openPack(strings[49]);
			sprites[24] = new Sprite(readPackEntry(0));
			sprites[24].buildCache(0, 0, -1, -1, true);
			openPack(strings[46]);
			byte[] data = readPackEntry(0);
			unlockedCombos = readWord(settings, 37);
			int offset = 0;
			int entry = 0;
			int pairIndex = 0;
			baseComboCount = readWord(data, 0);
			offset += 2;
			comboCount = readWord(data, 2) + baseComboCount;
			offset += 2;
			comboIndex = new short[comboCount << 1];
			comboData = new byte[2676];
			comboDataCopy = new byte[210];
			comboGroupStarts = new int[4];
			int group = -1;
			int extraEntries = 0;
			// each entry: a length byte followed by that many (x, y) pairs; extra entries store only x
			while (offset < data.length - 1)
			{
				byte length = data[offset++];
				comboIndex[entry << 1] = (short) length;
				comboIndex[(entry << 1) + 1] = (short) (pairIndex << 1);
				for (int k = 0; k < length; k++)
				{
					comboData[pairIndex + k << 1] = data[offset++];
					if (extraEntries == 0)
					{
						comboData[(pairIndex + k << 1) + 1] = data[offset++];
					}
					else
					{
						comboData[(pairIndex + k << 1) + 1] = -1;
						if ((comboData[pairIndex + k << 1] & 3) > group)
						{
							group++;
							int start;
							for (start = entry; comboIndex[start - 1 << 1] == 0; start--) {}
							comboGroupStarts[group] = start;
						}
					}
					if (comboData[pairIndex + k << 1] == -2 && comboData[(pairIndex + k << 1) + 1] == -2)
					{
						comboEndIndex = entry;
					}
					else if (comboData[pairIndex + k << 1] == -3 && comboData[(pairIndex + k << 1) + 1] == -3)
					{
						comboStopIndex = entry;
					}
					else if (comboData[pairIndex + k << 1] == 31 && comboData[(pairIndex + k << 1) + 1] == 30)
					{
						comboSpecialIndex = entry;
					}
				}
				pairIndex += length;
				entry++;
				if (entry == baseComboCount)
				{
					extraEntries = 1;
				}
			}
			System.arraycopy(comboData, comboIndex[(baseComboCount << 1) + 1], comboDataCopy, 0, comboDataCopy.length);
			System.arraycopy(settings, 77, savedCombos, 0, 30);
			if (unlockedCombos >= baseComboCount)
			{
				markComplete(true);
			}
		}
		else if (loadStep != 62)
		{
			if (loadStep == 63)
			{
				openPack(strings[32]);
				sprites[19] = new Sprite(readPackEntry(0));
				sprites[19].buildCache(0, 0, -1, -1, true);
				openPack(strings[25]);
				sprites[18] = new Sprite(readPackEntry(0));
				sprites[18].buildCache(0, 0, -1, -1, true);
				openPack(strings[54]);
				sprites[37] = new Sprite(readPackEntry(0));
				sprites[37].buildCache(0, 0, -1, -1, true);
			}
			else if (loadStep >= 133)
			{
				loadStep = -1;
				screenId = 2;
				setMenu(8, 1);
				fadeCounter = 5;
			}
		}
		if (loadStep >= 1)
		{
			drawBox(16777215, -1, 0, 0, 128, 160);
			drawSpriteFrame(22, 1, loadStep >= 50 ? 49 : loadStep - 1, 64, 80, 0, 0);
			if (loadStep >= 50)
			{
				try
				{
					int frame = min(loadStep - 50, sprites[22].getFrameCount(2) - 1);
					drawSpriteFrame(22, 2, frame, 64, 80, 0, 0);
					drawSpriteFrame(22, 3, frame, 64, 80, 0, 0);
				}
				catch (Exception e) {}
			}
			if (loadStep >= 50 && loadStep < 73)
			{
				drawBox(-1, 0, 23, 124, 82, 4);
				drawBox(16711680, -1, 24, 125, 80 * (loadStep - 50 + 1) / 23, 2);
			}
			else if (loadStep >= 73)
			{
				drawLayout(1, true);
				if (loadStep == 74)
				{
					freeSprite(22);
				}
				else if (loadStep == 75)
				{
					try
					{
						splashImage = Image.createImage("/splash.png");
					}
					catch (Exception e) {}
				}
			}
		}
		loadStep++;
	}

	// Performs one step of the menu loading sequence per call.
	private static void loadMenu()
	{
		if (loadStep != 0)
		{
			if (loadStep == 1)
			{
				menuTexts = loadStrings(strings[39]);
				helpTexts = loadStrings(strings[44]);
			}
			else if (loadStep != 2 && loadStep != 3 && loadStep != 4)
			{
				if (loadStep == 5)
				{
					openPack(strings[51]);
					sprites[33] = new Sprite(readPackEntry(0));
					for (int palette = 0; palette < 3; palette++)
					{
						sprites[33].buildCache(palette, 0, -1, -1, palette == 2);
					}
				}
				else if (loadStep == 6)
				{
					openPack(strings[21]);
					sprites[31] = new Sprite(readPackEntry(0));
					sprites[31].buildCache(0, 0, -1, -1, true);
				}
				else if (loadStep == 7)
				{
					loadMenuSprites();
				}
				else if (loadStep == 8)
				{
					openPack(strings[5]);
					playerRecords = readPackEntry(0);
					openPack(strings[40]);
					playerInfo = readPackEntry(0);
				}
				else if (loadStep == 9)
				{
					openPack(strings[4]);
					teamRecords = readPackEntry(0);
					try
					{
						DisplayHelper.init(game, GloftNBA10.display, 128, 160);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (loadStep >= 12)
				{
					boundsX = new int[5];
					boundsY = new int[5];
					for (int k = 10; k <= 14; k++)
					{
						int pos = getLayoutPos(10, k);
						boundsX[k - 10] = pos & 0xffff;
						boundsY[k - 10] = pos >> 16 & 0xffff;
					}
					spotPositions = new int[20];
					for (int k = 0; k < 10; k++)
					{
						int pos = getLayoutPos(26, k + 0);
						spotPositions[k << 1] = (pos & 0xffff) << 8;
						spotPositions[(k << 1) + 1] = (pos >> 16 & 0xffff) << 8;
					}
					zonePositions = new int[10];
					for (int k = 0; k <= 4; k++)
					{
						int pos = getLayoutPos(11, k);
						zonePositions[k << 1] = (pos & 0xffff) << 8;
						zonePositions[(k << 1) + 1] = (pos >> 16 & 0xffff) << 8;
					}
					loadStep = -1;
					screenId = 29;
					SoundManager.play(5, false);
					fadeCounter = 5;
				}
			}
		}
		if (loadStep >= 0)
		{
			drawLayout(25, true);
			if (loadingTipIndex < 328)
			{
				loadingTipIndex = 328 + GameObject.randomInt(0, 21) % 7;
			}
			drawLayoutText(strings[loadingTipIndex], 25, 4, false);
			drawLoadingBar(loadStep * 100 / 11);
		}
		loadStep++;
		processEvents();
		repaintScreen();
	}

	// Replaces the "|1" markers of strings 350 to 363 with "|2".
	private static void adjustTextMarkers()
	{
		for (int index = 350; index <= 363; index++)
		{
			StringBuffer buffer = new StringBuffer("");
			int length = strings[index].length();
			for (int k = 0; k < length; k++)
			{
				if (strings[index].charAt(k) == '|' && strings[index].charAt(k + 1) == '1')
				{
					buffer.append('|');
					buffer.append('2');
					k++;
				}
				else
				{
					buffer.append(strings[index].charAt(k));
				}
			}
			strings[index] = buffer.toString();
		}
	}

	// Draws five bar cells, each standing for 20 percent; the current cell is drawn partially.
	private static void drawLoadingBar(int percent)
	{
		int fullCells = percent / 20;
		int partial = percent % 20;
		int frame = getLayoutFrame(25, 12);
		for (int cell = 0; cell < 5; cell++)
		{
			int pos = getLayoutPos(25, cell + 7);
			if (cell < fullCells)
			{
				drawLayoutFrame(frame, 25, cell + 7, false);
			}
			else
			{
				drawLayoutElement(25, cell + 7);
				if (cell == fullCells && partial != 0)
				{
					setClip(graphics, pos & 0xffff, pos >> 16 & 0xffff, partial * 10 / 20, 11);
					drawLayoutFrame(frame, 25, cell + 7, false);
					setClip(graphics, 0, 0, 128, 160);
				}
			}
		}
	}

	// Performs one step of the match loading sequence per call.
	private static void loadMatch()
	{
		if (screenId == 4 && !loadingPaused)
		{
			if (loadStep == 0)
			{
				releaseMenu();
				loadTeams(homeTeam, awayTeam, false);
				teamRecords = null;
				playerRecords = null;
			}
			else if ((loadStep < 1 || loadStep > 1 + extraLoadSteps) && loadStep != 1 + extraLoadSteps + 1)
			{
				if (loadStep == 1 + extraLoadSteps + 2)
				{
					try
					{
						teamPaletteIndex = gameMode == 32 ? homeTeam % 30 : isSpecialState() ? specialTeam : playerIsHome ? homeTeam % 30 : awayTeam % 30;
						DataInputStream stream = openPack(strings[1]);
						byte[] data = new byte[46686];
						stream.read(data, 0, data.length);
						closePack();
						courtImageA = decodeImage(data, teamPaletteIndex);
					}
					catch (Exception e) {}
				}
				else if (loadStep == 1 + extraLoadSteps + 3)
				{
					try
					{
						DataInputStream stream = openPack(strings[2]);
						byte[] data = new byte[46686];
						stream.read(data, 0, data.length);
						closePack();
						courtImageB = decodeImage(data, teamPaletteIndex);
						courtTilesA = courtImageA.getWidth() / 8;
						courtTilesB = courtImageB.getWidth() / 8;
						lastTileEndX = -1;
						lastTileX = -1;
						lastTileEndY = -1;
						lastTileY = -1;
					}
					catch (Exception e) {}
				}
				else if (loadStep == 1 + extraLoadSteps + 4)
				{
					try
					{
						openPack(strings[3]);
						mapData = readPackEntry(0);
						mapWidth = readShort(mapData, 0);
						mapHeight = readShort(mapData, 2);
						System.arraycopy(mapData, 4, mapData, 0, mapData.length - 4);
					}
					catch (Exception e) {}
				}
				else if (loadStep >= 1 + extraLoadSteps + 5 && loadStep <= 1 + extraLoadSteps + 13)
				{
					int step = loadStep - (1 + extraLoadSteps + 5);
					if (step == 0)
					{
						openPack(strings[6]);
						sprites[0] = new Sprite(readPackEntry(0));
						sprites[0].paletteCount = 4;
						sprites[0].moduleCount = 169;
						sprites[0].buildCache(0, 0, -2, -1, false);
					}
					else if (step == 1)
					{
						keepPaletteData = true;
						openPack(strings[7]);
						sprites[1] = new Sprite(readPackEntry(0));
						sprites[1].buildCache(0, 0, 7, -1, false);
					}
					else if (step == 2)
					{
						sprites[0].modifyPalette(1, 0, 7, 0);
						sprites[0].buildCache(1, 0, -2, 0, false);
						sprites[0].buildCache(2, 0, -2, 0, false);
						sprites[0].buildCache(3, 0, -2, 0, false);
					}
					else if (step == 3)
					{
						loadHomeGraphics(true, 0);
						loadAwayGraphics(true, 0);
					}
					else if (step == 4)
					{
						openPack(strings[7]);
						byte[] data = readPackEntry(3);
						sprites[0].moduleImages[0 * sprites[0].moduleCount + 2] = decodeImage(data, 0);
						sprites[0].moduleImages[1 * sprites[0].moduleCount + 2] = decodeImage(data, 1);
						loadHomeGraphics(false, 0);
						loadAwayGraphics(false, 0);
					}
					else if (step == 5)
					{
						sprites[0].modifyPalette(0, 340, 340, 2);
						sprites[0].modifyPalette(0, 509, 509, 171);
					}
				}
				else if (loadStep >= 1 + extraLoadSteps + 14 && loadStep <= 1 + extraLoadSteps + 22)
				{
					int step = loadStep - (1 + extraLoadSteps + 14);
					keepPaletteData = false;
					if (step == 4)
					{
						openPack("/score_font.bin");
						sprites[35] = new Sprite(readPackEntry(0));
						sprites[35].buildCache(0, 0, -1, -1, true);
						openPack("/time_font.bin");
						sprites[34] = new Sprite(readPackEntry(0));
						sprites[34].buildFontCache("/time_font.bin", 2, true);
						openPack(strings[12]);
						sprites[7] = new Sprite(readPackEntry(0));
						sprites[7].buildCache(0, 0, -1, -1, true);
					}
					else if (step == 5)
					{
						openPack(strings[13]);
						sprites[8] = new Sprite(readPackEntry(0));
						sprites[8].buildCache(0, 0, -1, -1, true);
						sprites[8].modifyPalette(7, 6, 6, 7);
						openPack("/vs.bin");
						sprites[36] = new Sprite(readPackEntry(0));
						sprites[36].buildCache(0, 0, -1, -1, true);
						sprites[36].flags = 10002;
					}
					else if (step == 2)
					{
						openPack(strings[30]);
						sprites[21] = new Sprite(readPackEntry(0));
						sprites[21].buildCache(0, 0, -1, -1, true);
						openPack(strings[15]);
						sprites[10] = new Sprite(readPackEntry(0));
						sprites[10].buildFontCache(strings[15], 1, true);
					}
					else if (step == 3)
					{
						openPack(strings[17]);
						sprites[12] = new Sprite(readPackEntry(0));
						sprites[12].buildFontCache(strings[17], 2, true);
						if (sprites[13] == null)
						{
							openPack(strings[18]);
							sprites[13] = new Sprite(readPackEntry(0));
							sprites[13].buildCache(0, 0, -1, -1, true);
							// share the sprite data of sprite 19
							Sprite source = sprites[19];
							Sprite target = sprites[13];
							target.modules = source.modules;
							target.frames = source.frames;
							target.frameModules = source.frameModules;
							target.animations = source.animations;
							target.animFrames = source.animFrames;
							target.moduleImages = source.moduleImages;
							target.moduleOffsets = source.moduleOffsets;
							target.frameOffsets = source.frameOffsets;
							target.animOffsets = source.animOffsets;
						}
					}
					else if (step == 1)
					{
						openPack(strings[19]);
						sprites[14] = new Sprite(readPackEntry(0));
						sprites[14].buildFontCache(strings[19], 1, true);
					}
					else if (step == 0)
					{
						openPack("/logo_small.bin");
						sprites[31] = new Sprite(readPackEntry(0));
						sprites[31].buildCache(0, homeTeam, homeTeam, -1, false);
						sprites[31].buildCache(0, awayTeam, awayTeam, -1, false);
						Sprite logo;
						int palette;
						if (isSpecialState())
						{
							logo = sprites[31];
							palette = specialLogo;
						}
						else
						{
							logo = sprites[31];
							palette = playerIsHome ? homeTeam : awayTeam;
						}
						logo.setPalette(palette);
						sprites[31].finishLoading();
					}
					else if (step == 6)
					{
						openPack(strings[24]);
						sprites[17] = new Sprite(readPackEntry(0));
						sprites[17].buildCache(0, 0, -1, -1, true);
					}
					else if (step == 7 && (gameMode == 8 || gameMode == 16))
					{
						openPack(strings[28]);
						sprites[20] = new Sprite(readPackEntry(0));
						sprites[20].buildCache(0, 0, -1, -1, true);
					}
					repaintScreen();
				}
				else if (loadStep == 1 + extraLoadSteps + 23)
				{
					initMatchPlayers();
				}
				else if (loadStep == 1 + extraLoadSteps + 24)
				{
					initMatchObjects();
					initMatchState();
				}
				else if (loadStep == 1 + extraLoadSteps + 25)
				{
					initCamera();
					initMatchHud();
					(previewPlayer = new Actor(0, 1)).setStats(rosters[0][0]);
					previewPlayer.stamina = previewPlayer.baseStamina;
					previewPlayer.fatigue = 0;
				}
			}
			repaintScreen();
			loadStep++;
		}
	}

	private static void loadSound(int index)
	{
		if (index == -1)
		{
			SoundManager.prepare();
			return;
		}
		SoundManager.load(index);
	}

	private static byte[] getTeamRecord(int team)
	{
		byte[] record = new byte[19];
		System.arraycopy(teamRecords, team * 19, record, 0, 19);
		return record;
	}

	private static byte[] getPlayerRecord(int player)
	{
		byte[] record = new byte[12];
		System.arraycopy(playerRecords, player * 12, record, 0, 12);
		return record;
	}

	private static int sumGroupSizes(int requestedGroup)
	{
		int sz = 0;
		for (int i = 0; i < requestedGroup; i++)
		{
			sz += animFrames[i];
		}
		return sz;
	}

	private static int findGroup(int requestedFrame)
	{
		int g = 0;
		while (requestedFrame >= 0)
		{
			if ((requestedFrame -= animFrames[g]) < 0)
			{
				return g;
			}
			g++;
		}
		return -1;
	}

	private static int indexInGroup(int frame)
	{
		return frame - sumGroupSizes(findGroup(frame));
	}

	// Returns one field of a player's info row as display text, in imperial or metric units.
	private static String getPlayerInfoText(int player, int field)
	{
		if (playerInfo == null)
		{
			return null;
		}
		int index = player * 10 + field;
		if (field == 4)
		{
			return new StringBuffer().append("").append(playerInfo[index]).toString();
		}
		if (field == 5)
		{
			return labels[playerInfo[index]];
		}
		if (field == 0)
		{
			return strings[460 + playerInfo[index]];
		}
		if (field == 6)
		{
			byte feet = playerInfo[index];
			byte inches = playerInfo[index + 1];
			if (language == 0)
			{
				return new StringBuffer().append("").append(feet).append("'").append(inches).append("\"").toString();
			}
			int millimetres;
			int centimetres = (millimetres = (feet * 12 + inches) * 254 / 10) / 10 + (millimetres % 10 > 4 ? 1 : 0);
			return new StringBuffer().append("").append(centimetres / 100).append(",").append(centimetres % 100 < 10 ? "0" : "")
					.append(centimetres % 100).append(" M").toString();
		}
		if (field == 8)
		{
			int pounds = readWord(playerInfo, index);
			if (language == 0)
			{
				return new StringBuffer().append("").append(pounds).append(" LBS").toString();
			}
			long scaled;
			int kilos = (int) ((scaled = pounds * 4536 / 100) / 10L + (scaled % 10L > 4L ? 1 : 0));
			String separator = ",";
			String unit = " KG";
			if (language == 9)
			{
				unit = " KG";
			}
			return new StringBuffer().append("").append(kilos / 10).append(separator).append(kilos % 10).append(unit).toString();
		}
		if (field == 1)
		{
			return formatDate(playerInfo[index + 2] + 1900, playerInfo[index], playerInfo[index + 1]);
		}
		return null;
	}

	private static void loadTeams(int home, int away, boolean reload)
	{
		teamData = new byte[2][42];
		rosters = new byte[2][15][12];
		if (home >= 0 && home <= 32)
		{
			System.arraycopy(getTeamRecord(home), 0, teamData[0], 0, 12);
			for (int k = 0; k < animFrames[home]; k++)
			{
				int player = sumGroupSizes(home) + k;
				rosters[0][k] = getPlayerRecord(player);
				writeShort(teamData[0], 12 + (k << 1), player);
			}
		}
		if (away >= 0 && away <= 32)
		{
			System.arraycopy(getTeamRecord(away), 0, teamData[1], 0, 12);
			for (int k = 0; k < animFrames[away]; k++)
			{
				int player = sumGroupSizes(away) + k;
				rosters[1][k] = getPlayerRecord(player);
				writeShort(teamData[1], 12 + (k << 1), player);
			}
			if (gameMode == 16)
			{
				rosters[0][0] = getPlayerRecord(customPlayerA);
				rosters[1][0] = getPlayerRecord(customPlayerB);
				return;
			}
			if (gameMode == 8)
			{
				rosters[0][0] = getPlayerRecord(customPlayerA);
				return;
			}
			// scale the opponents' skills by difficulty
			for (int k = 0; k < 15; k++)
			{
				for (int stat = 4; stat <= 11; stat++)
				{
					rosters[1][k][stat] = (byte) (rosters[1][k][stat] * Actor.difficultyPercent[difficulty] / 100);
				}
			}
		}
	}
}
