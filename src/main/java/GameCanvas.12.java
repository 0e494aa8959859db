import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private static Graphics graphics;
    public static int screenId;
	private static int menuState;
	private static long clockTime;
	public static int heldKeys;
	public static int heldKeysAlt;
    private static int keysState;
    private static int keysReleasedPrev;
    private static int cursorX2;
    private static int cursorY;
	private static int dirtyFlag2;
    private static int keyIdleTicks;
	public static Sprite[] sprites;
	public static SoundPlayer soundPlayer;
	public static int counter2;
    static int frameCounter;
    static int camY;
	static Actor[] units;
    private static int subMode;
    public static int cursorX3;
    public static int cursorY2;
    public static int currentTeam2;
	private static boolean fullRedraw;
	static short[] levelCounts;
	public static int level;
    static int[] colorTable;
	private static String[] teamTexts;
    static int gameMode;
    static int cursorX;
	static boolean dirty2;
    static int dirtyFlags;
	static int focusColumn;
	static int stage;
	static int blockState;
    public static long clock;
    private static int[][] glyphMap;
	private static final byte[] BYTES;
	private static final short[] SHORTS;
    private static int bonusThreshold;
    private static int textOffsetY;
	private static boolean pagedText;
    private static int holdDelay;
    private static int holdDelayEnd;
    public static boolean exitRequested;
    private static int charSpacing;
    private static boolean drawOverride;
    private static int[][] keySequences;
    private static int[] keySequenceIndex;
    private static int delayFrames;
	private static boolean busy2;
	private static int pausedSoundId;
	private static String[] strings;
	private static int dateFormat;
	private static String lastResourcePath;
	private static String resourcePath;
	static DataInputStream inputStream;
	private static int currentEntry;
	private static boolean indexPending;
	private static boolean keepStreamOpen;
	private static int entrySize;
	private static byte[] entryOffsets;
    private static int screenVariant;
    private static int selectedTeam;
    private static int focusState;
	private static int lastEvent;
    private static int lastRow;
	static int cursor;
	private static int animTick2;
    private static int charCode;
	static boolean dirtyFlag;
    private static int currentLevel;
	private static int countA;
	private static int firstBound;
	static byte[] saveData;

    // flags: bits 0-3 palette, 4-7 horizontal align, 8-11 vertical align, 12-15 font, 16-23 line height
    private static int layoutText( final String str, final int x, final int y, final int flags, final int w ) {
        if( str == null ) return 0;
        final int length = str.length();
        final int font = flags & 0xF000;
        int palette = flags & 0xF;
        int lineHeight = flags >> 16 & 0xFF;
        if( lineHeight == 0 ) lineHeight = 12;
        textOffsetY = 0;
        final int align = flags & 0xF0;
        final int valign = flags & 0xF00;
        // without vertical alignment the text is drawn at once, otherwise it is measured first
        boolean center = valign == 0;

        final int glyphSet = glyphMap[ ( font >> 12 ) ][ 0 ];
        final int wordWidth = glyphMap[ ( font >> 12 ) ][ 1 ];
        charSpacing = glyphMap[ ( font >> 12 ) ][ 2 ];

        int subtextW = 0;
        int textW = 0;
        int lines = 0;
        int e = 0;
        int index = 0;
        int drawY = y;

        if( pagedText ) {
            e = index = holdDelay;
            exitRequested = false;
        }

        while( e < length ) {
            int lineW = 0;
            int subIndex = index + 1;
            int subW = 0;

            while( index < length ) {
                final char c = str.charAt( index );
                if( c == '^' ) { index++; break; }
                if( c == '[' ) { index++; continue; }
                if( c == '|' ) { index += 2; continue; }
                int w2;
                if( c >= '!' && c <= 'z' )
                    w2 = sprites[ glyphSet ].glyphWidth( ( c - '!' ) );
                else if( c == ' ' )
                    w2 = ( ( lineW == 0 ) ? 0 : wordWidth );
                else if( c >= 191 && c <= 255 )
                    w2 = sprites[ glyphSet ].glyphWidth( BYTES[ ( c - 191 ) ] );
                else if( c >= 1040 && c <= 1071 )
                    w2 = sprites[ glyphSet ].glyphWidth( ( c + 128 - 1040 ) );
                else if( c >= 1072 && c <= 1103 )
                    w2 = sprites[ glyphSet ].glyphWidth( ( c + 128 - 1072 ) );
                else {
                    int subIndex2 = 0;
                    w2 = 0;
                    while( subIndex2 < SHORTS.length ) {
                        if( c == SHORTS[ subIndex2 ] ) {
                            w2 = sprites[ glyphSet ].glyphWidth( SHORTS[ subIndex2 + 1 ] );
                            break;
                        }
                        subIndex2 += 2;
                    }
                    if( subIndex2 >= SHORTS.length ) {
                        w2 = ( ( lineW == 0 ) ? 0 : wordWidth );
                    }
                }
                lineW += ( w2 + charSpacing );
                if( lineW <= w ) {
                    // remember the last place where the line may be broken
                    if( c == ' ' ) {
                        char c2 = ( char )0;
                        if( index + 1 < length ) {
                            c2 = str.charAt( index + 1 );
                        }
                        if( c2 != '!' && c2 != ':' && c2 != '[' ) {
                            subIndex = index;
                            subW = lineW - wordWidth;
                        }
                    } else if( c == '.' ) {
                        if( index + 2 >= length || str.charAt( index + 1 ) != ' ' || str.charAt( index + 2 ) != '[' ) {
                            subIndex = index;
                            subW = lineW;
                        }
                    } else if( c == '!' ) {
                        subIndex = index;
                        subW = lineW;
                    } else if( c == ':' ) {
                        subIndex = index;
                        subW = lineW;
                    }
                    index++;
                    continue;
                }
                if( index > 0 ) {
                    ++index;
                }
                if( subW > 0 ) {
                    lineW = subW;
                    index = subIndex + 1;
                }
                break;
            }

            if( drawOverride && center ) {
                int drawX;
                if( align == 32 ) {
                    drawX = x - lineW + charSpacing;
                } else if( align == 16 ) {
                    drawX = x - ( lineW >> 1 );
                } else {
                    drawX = x;
                }

                for( int from = e; from < index; from++ ) {
                    int charIndex = str.charAt( from );
                    if( charIndex == '^' ) break;
                    if( charIndex == '[' ) continue;
                    if( charIndex == '|' ) {
                        palette = ( str.charAt( from + 1 ) - 48 );
                        from++;
                        continue;
                    }
                    if( charIndex < 128 ) {
                        if( charIndex < '!' || charIndex > 'z' ) {
                            drawX += ( ( ( from != e ) ? wordWidth : 0 ) + charSpacing );
                            continue;
                        }
                        if( dateFormat == 7 && charIndex == 'i' )
                            charIndex = 168;
                        else
                            charIndex = charIndex - '!';
                    } else if( charIndex >= 191 && charIndex <= 255 ) {
                        charIndex = BYTES[ ( charIndex - 191 ) ];
                    } else if( charIndex >= 1040 && charIndex <= 1071 ) {
                        charIndex = ( charIndex + 128 ) - 1040;
                    } else if( charIndex >= 1072 && charIndex <= 1103 ) {
                        charIndex = ( charIndex + 128 ) - 1072;
                    } else {
                        int findIndex;
                        for( findIndex = 0; findIndex < SHORTS.length; findIndex += 2 ) {
                            if( charIndex == SHORTS[ findIndex ] ) {
                                charIndex = SHORTS[ findIndex + 1 ];
                                break;
                            }
                        }
                        if( findIndex >= SHORTS.length ) {
                            drawX += ( ( ( from != e ) ? wordWidth : 0 ) + charSpacing );
                            continue;
                        }
                    }

                    if( drawY >= -lineHeight && drawY <= lineHeight + 160 ) {
                        if( drawX >= -10 )
                            sprites[ glyphSet ].drawGlyph( graphics, charIndex, drawX, drawY, 0, 0, 0, palette, -1 );
                        drawX += ( sprites[ glyphSet ].glyphWidth( charIndex ) + charSpacing );
                    }
                }
            }

            e = index;
            drawY += lineHeight;
            textW += lineHeight;
            subtextW = ( ( subtextW < lineW ) ? lineW : subtextW );
            lines++;

            if( !center && ( e >= length || ( pagedText && lines >= 4 ) ) ) {
                // measuring is done: place the block and lay it out again, drawing this time
                if( valign == 256 ) drawY = y - ( textW >> 1 );
                else if( valign == 512 ) drawY = y - textW;

                subtextW = 0;
                textW = 0;
                lines = 0;
                e = 0;
                index = 0;
                if( pagedText ) {
                    index = ( e = holdDelay );
                }
                center = true;
            }

            if( pagedText ) {
                if( e >= length ) exitRequested = true;
                if( lines >= 4 ) {
                    holdDelayEnd = e;
                    break;
                }
            }
        }

        textOffsetY = textW;
        bonusThreshold = subtextW;

        return lines;
    }

	public static boolean isKeyHeld( final int keyMask ) {
		if( ( heldKeys & keyMask ) != 0 ) {
			return true;
		}
		return false;	}

	public static boolean isKeyHeldAlt( final int keyMask ) {
		if( ( heldKeysAlt & keyMask ) != 0 ) {
			return true;
		}
		return false;	}

    private static int keyToMask( final int code ) {
		switch( code ) {
			case -7: return 1048576;
			case -6: return 2097152;
			case -5: return 16;
			case -4: return 8;
			case -3: return 4;
			case -2: return 2;
			case -1: return 1;
			case 35: return 524288;
			case 42: return 262144;
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				return 256 << code - 48;
			case 99: return 65536;
			case 100: return 4096;
			case 101: return 512;
			case 102: return 8192;
			case 103: return 16384;
			case 114: return 1024;
			case 115: return 262144;
			case 116: return 2048;
			case 118: return 131072;
			case 120: return 32768;
			case 122: return 524288;
			default: return 0;
		}
	}

    protected final void keyPressed( final int code ) {
		dirtyFlag2 = keyToMask( code );
		cursorX2 |= dirtyFlag2;
		keyIdleTicks = 0;

		// check for key sequences
		for( int index = 0; index < keySequences.length; ++index ) {
			if( keySequences[ index ][ keySequenceIndex[ index ] ] == cursorX2 ) {
				keySequenceIndex[ index ]++;
				if( keySequenceIndex[ index ] == keySequences[ index ].length ) {
					keySequenceIndex[ index ] = 0;

					switch( index ) {
					case 0:
						if( screenId == 5 ) {
							if( gameMode <= 4 ) {
								if( levelCounts[ 0 ] <= levelCounts[ 31 ] ) {
									levelCounts[ 0 ] = (short) ( levelCounts[ 31 ] + 1 );
								}
								if( level < 3 ) {
									level = 3;
								}
								clock = 1000L;
							} else if( gameMode == 8 ) {
								clock = 1000L;
								levelCounts[ 0 ] = 99;
							} else if( gameMode == 16 ) {
								units[ 5 ].setFrame( -1 );
								units[ 0 ].setFrame( 33 );
								units[ 0 ].posY = 112;
								Actor.actorFocus[ 0 ] = 99;
							}
						}
						break;
					case 1:
						if( screenId == 5 ) {
							if( levelCounts[ 31 ] <= levelCounts[ 0 ] ) {
								levelCounts[ 31 ] = (short) ( levelCounts[ 0 ] + 1 );
							}
							if( level < 3 ) {
								level = 3;
							}
							clock = 1000L;
						}
						break;
					case 2:
						if( screenId == 5 ) {
							clock = 1000L;
						}
						break;
					case 3:
						if( screenId == 3 ) {
							saveData[ 14 ] = 5;
							saveData[ 15 ] = 8;
							syncSave( true );
						}
						break;
					case 4:
						if( screenId == 5 ) {
							clock = 1000L;
							final short first = levelCounts[ 0 ];
							final short second = levelCounts[ 31 ];
							final short highest = (short) ( first >= second ? first : second );
							levelCounts[ 0 ] = highest;
							levelCounts[ 31 ] = highest;
						}
						break;
					case 5:
						if( screenId == 37 ) {
							for( int row = currentLevel; row < countA; ++row ) {
								assignRandomPairs( row, -1, true );
								drawRowCursor( row + 1 );
							}
							syncSave( true );
						}
						break;
					case 6:
						if( screenId == 37 ) {
							for( int row = currentLevel; row < countA - 1; ++row ) {
								assignRandomPairs( row, -1, false );
								drawRowCursor( row + 1 );
							}
							syncSave( true );
						}
						break;
					case 7:
						if( screenId == 37 ) {
							for( int row = currentLevel; row < firstBound - 1; ++row ) {
								assignRandomPairs( row, -1, false );
								drawRowCursor( row + 1 );
							}
							syncSave( true );
						}
						break;
					default:
						break;
					}
				}
			} else {
				keySequenceIndex[ index ] = 0;
			}
		}
	}

	protected final void keyReleased( final int key ) {
		cursorY |= keyToMask( key );
		keyIdleTicks = 0;
		dirtyFlag2 = 0;
	}

    public static void resetInput() {
		cursorY = 0;
		cursorX2 = 0;
		heldKeys = 0;
		dirtyFlag2 = 0;
		heldKeysAlt = 0;
		keysReleasedPrev = keysState = 0;
	}

	public static void clearHeldFlags() {
		heldKeys &= ~0x2010 & ~0x100;
	}
	
	public final void hideNotify() {
		if( busy2 ) {
			return;
		}
		pausedSoundId = -1;
		busy2 = true;
		
		if( screenId == 5 && dirtyFlag ) {
			SoundPlayer.pause();
			SoundPlayer.resume();
		} else {
			pausedSoundId = SoundPlayer.currentId;
			SoundPlayer.pause();
			SoundPlayer.resume();
		}
		resetInput();
		delayFrames = 4;
	}
	
	public final void showNotify() {
		resetInput();
		delayFrames = 4;

		clockTime = System.currentTimeMillis();

		if( screenId == 5 ) {
			if( dirtyFlag ) {
				setScreen( 23, 0 );
			}
		} else {
			if( lastRow == 8 ) {
				if( screenId == 33 || screenId == 2 || screenId == 36 || ( screenId == 6 && 1 == subMode ) ) {
					cursor = 1;
				}
				if( screenId == 51 ) {
					cursor = 0;
				}
			} else if( lastRow == 35 || lastRow == 16 ) {
				cursor = 0;
			} else if( lastRow == 13 ) {
				cursor = 1;
			}
		}
		busy2 = true;
	}
	
	private static String[] loadStrings( final String fileName ) {
		try {
			final DataInputStream dis = openResource( fileName );
			final String[] array = new String[ dis.readUnsignedShort() ];
			for( int index = 0; index < array.length; ++index ) {
				array[ index ] = dis.readUTF();
				if( fileName == "/0str.bin" && index == 86 && array[ index ].indexOf( ']' ) != -1 ) {
					array[ index ] = String.valueOf(array[ index ].substring( 0, array[ index ].indexOf( ']' ) ))+"&"+array[ index ].substring( ( array[ index ].indexOf( ']' ) + 1 ), array[ index ].length() );
				}
			}
			advancePage();
			return array;
		} catch( Exception e ) {
			return null;
		}
	}

    // layout: three little-endian sizes (header, data, palette), header, data, then the palettes
    public static Image buildImage( final byte[] imgData, final int index ) {
		int k = readShortLE( imgData, 0 );
		int m = readShortLE( imgData, 2 );
		final int palSize = readShortLE( imgData, 4 );
		final int n = k + palSize + m;
		final byte[] array = new byte[ n ];
		System.arraycopy( imgData, 6, array, 0, k );
		System.arraycopy( imgData, k + 6, array, k + palSize, m );
		System.arraycopy( imgData, k + 6 + m + 2 + index * palSize, array, k, palSize );
		return Image.createImage( array, 0, n );
	}

    private static int readShortLE( final byte[] input, final int index ) {
        return ( input[ index ] & 0xff ) | ( ( input[ index + 1 ] & 0xff ) << 8 );
	}
	
    public static boolean differs( final boolean condition1, final boolean condition2 ) {
		if( condition1 != condition2 ) {
			return true;
		}
		return false;
	}
	
    public static void setKeepStream( final boolean keep ) {
		keepStreamOpen = keep;
	}
	
    public static DataInputStream openResource( final String path ) {
		try {
            resourcePath = path;
			if( inputStream == null || !path.equals( lastResourcePath ) ) {
                inputStream = new DataInputStream( new Object().getClass().getResourceAsStream( path ) );
                lastResourcePath = path;
                currentEntry = -1;
                indexPending = true;
			}
		} catch( Exception e ) {
            return null;
		}
        return inputStream;
	}

    // the resource starts with a table of cumulative entry end offsets
    public static byte[] readResource( final int index ) {
		try {
            int n = index;
			try {
                if( n <= currentEntry ) {
					advancePage();
                    openResource( resourcePath );
				}
                if( indexPending ) {
                    entrySize = inputStream.readUnsignedShort();
                    entryOffsets = new byte[ ( entrySize << 2 ) ];
					inputStream.readFully( entryOffsets );
                    indexPending = false;
                }
                int n2 = 0;
                int n3 = 0;
                if( currentEntry >= 0 ) {
                    n2 = readIntBE( entryOffsets, ( currentEntry << 2 ) );
                }
                if( n > 0 ) {
                    n3 = readIntBE( entryOffsets, ( ( n - 1 ) << 2 ) ) - n2;
                }
                entrySize = ( readIntBE( entryOffsets, ( n << 2 ) ) - n3 - n2 );
                int skiptmp = n3;
                while( skiptmp > 0 ) {
                	skiptmp -= inputStream.skip( skiptmp );
                }
                currentEntry = n;
			} catch( Exception err ) {
			}
            final byte[] resource = new byte[ entrySize ];
			inputStream.readFully( resource );
            if( !keepStreamOpen ) advancePage();
            return resource;
		} catch( Exception e ) {
            inputStream = null;
            return null;
		}
	}

	public static void advancePage() {
		try {
            if( inputStream != null ) {
				inputStream.close();
                inputStream = null;
                lastResourcePath = "";
                currentEntry = -1;
			}
		} catch( Exception err ) {
		}
		start2();
	}

    private static int readUShortBE( final byte[] input, final int index ) {
        return ( ( input[ index ] & 0xff ) << 8 ) | ( input[ index + 1 ] & 0xff );
	}
	
    private static int readShortBE( final byte[] input, final int index ) {
        return ( input[ index ] << 8 ) | ( input[ index + 1 ] & 0xff );
	}
	
    private static int readIntBE( final byte[] input, final int index ) {
        return ( input[ index ] << 24 ) | ( ( input[ index + 1 ] & 0xff ) << 16 ) | ( ( input[ index + 2 ] & 0xff ) << 8 ) | ( input[ index + 3 ] & 0xff );
	}

    private static void writeShortBE( final byte[] out, final int index, final int value ) {
        out[ index + 1 ] = (byte) value;
        out[ index ] = (byte) ( value >> 8 );
    }

	private static void resetSelection() {
		setScreen( 34, 0 );
        lastEvent = -1;
	}
	
    private static void openScreen( final int idx, final int variant ) {
		setScreen( 36, 0 );
		cursor = idx;
		screenVariant = variant;
		menuState = 0;
	}
	
	private static void drawMenu() {
		boolean flush = fullRedraw;
		paintWorld( 34, true );
		if( flush ) {
			beginFrame();
			drawUnit( currentTeam2, 34, 3, false );
			drawTextAt( teamTexts[ currentTeam2 * 3 ], 34, 6, false );
			for( int i = 0; i < 6; ++i ) {
				if( ( ( i == 1 || i == 4 ) && currentLevel < 1 ) || ( i == 2 && currentLevel < 5 ) ) charCode = 1;
				drawUnit( ( i == 4 && currentLevel >= countA ) ? 6 : i, 34, 7 + i, false );
				charCode = -1;
			}
			endFrame();
			commitFrame();
		}
		charCode = 2;
		if( ( ( cursor == 1 || cursor == 4 ) && currentLevel < 1 ) || ( cursor == 2 && currentLevel < 5 ) ) charCode = 1;
		drawUnit( ( cursor == 4 && currentLevel >= countA ) ? 6 : cursor, 34, 7 + cursor, false );
		drawMarker( 34, 13 + cursor );
		charCode = -1;
		int index = 298 + cursor;
		if( currentLevel >= countA ) {
			if( cursor == 2 )
				index = 305;
			else if( cursor == 4 )
				index = 306;
		}
		drawTextAt( strings[ index ], 34, 20, false );
		if( !( ( cursor == 1 || cursor == 4 ) && currentLevel < 1 ) && !( cursor == 2 && currentLevel < 5 ) ) {
			drawMarker( 34, 4 );
		}
		int saved = cursor;
		if( isKeyHeldAlt( 2105360 ) ) {
			if( cursor == 0 ) {
				openScreen( currentLevel, 0 );
				SoundPlayer.play( 7 );
			} else if( cursor == 1 && currentLevel >= 1 ) {
				setScreen( 38, 0 );
				SoundPlayer.play( 7 );
			} else if( cursor == 2 && currentLevel >= 5 ) {
				int x1 = readUShortBE( saveData, 144 );
				int x2 = readUShortBE( saveData, 146 );
				if( ( x1 & 0x8000 ) != 0 || ( x2 & 0x8000 ) != 0 ) {
					moveCursorUp();
					x1 = readShortBE( saveData, 144 );
				}
				drawCell( findGroup( x1 ), 40, indexInGroup( x1 ) );
				focusState = 1;
				SoundPlayer.play( 7 );
			} else if( cursor == 5 ) {
				setScreen( 41, 0 );
				loadFrameSet( selectedTeam = currentTeam2, -1, false );
				drawCell( saveData[ 40 ], 41, 0 );
				SoundPlayer.play( 7 );
			} else if( cursor == 3 ) {
				openScreen( currentLevel, 1 );
				SoundPlayer.play( 7 );
			} else if( cursor == 4 && currentLevel >= 1 ) {
				if( currentLevel >= countA ) {
					setScreen( 47, 0 );
				} else if( currentLevel >= 1 ) {
					setScreen( 39, 0 );
				}
				if( !( ( cursor == 1 || cursor == 4 ) && currentLevel < 1 ) && !( cursor == 2 && currentLevel < 5 ) ) {
					SoundPlayer.play( 7 );
				}
			}
		} else if( isKeyHeldAlt( 1048576 ) ) {
			setScreen( 27, 0 );
		} else if( isKeyHeldAlt( 1025 ) ) {
			if( cursor >= 3 ) {
				cursor = ( cursor + 6 - 3 ) % 6;
			} else if( cursor == 2 ) {
				cursor = 3;
			} else {
				cursor = ( cursor + 6 + 1 - 3 ) % 6;
			}
		} else if( isKeyHeldAlt( 65538 ) ) {
			if( cursor < 3 ) {
				cursor = ( cursor + 6 + 3 ) % 6;
			} else if( cursor == 3 ) {
				cursor = 2;
			} else {
				cursor = ( cursor + 6 - 1 + 3 ) % 6;
			}
		} else if( isKeyHeldAlt( 4100 ) ) {
			if( cursor == 0 ) {
				cursor = 5;
			} else {
				--cursor;
			}
		} else if( isKeyHeldAlt( 16392 ) ) {
			if( cursor == 5 ) {
				cursor = 0;
			} else {
				++cursor;
			}
		}
		if( cursor != saved ) {
			animTick2 = 0;
		}
	}

}
