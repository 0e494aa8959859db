import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A quick match through the canvas's own loop in the emulator: after the tip-off a made shot is counted on
 * the scoreboard and in the box score, a holder closely guarded for five seconds commits a violation, a
 * new play call moves the team-mates, a shooting foul gives two free throws, and the clock running out ends
 * the period.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    static Object unit(int i) throws Exception {
        return ((Object[]) Phone.get("GameCanvas", "units"))[i];
    }

    static Object ball() throws Exception {
        return Phone.get("GameCanvas", "ball");
    }

    static int intOf(Object o, String name) throws Exception {
        return o.getClass().getField(name).getInt(o);
    }

    static short[] scores() throws Exception {
        return (short[]) Phone.get("GameCanvas", "teamStats");
    }

    /** The user's inbounder passes on FIRE (idle, he would lose the ball to the 5-second inbound count). */
    static void userInbounds() throws Exception {
        int h = intOf(ball(), "holder");
        if (h >= 0 && h < 5 && intOf(unit(h), "action") == 10) {
            Phone.press(Phone.FIRE);
        }
    }

    /** Waits for the user's side to hold the ball in play. */
    static void userHolds() {
        Phone.waitFor("the user's player with the ball", 120000, new Phone.Condition() {
            public boolean holds() throws Exception {
                userInbounds();
                int h = intOf(ball(), "holder");
                return Phone.getInt("screenId") == 5 && h >= 0 && h < 5 && intOf(ball(), "state") == 1
                        && ((Boolean) Phone.get("GameCanvas", "clockRunning")).booleanValue();
            }
        });
    }

    @BeforeClass
    public static void startQuickMatch() throws Exception {
        Phone.startToMainMenu(false);
        InMatchTest.menuToLoading();
        ExhibitionTest.toPlay();
    }

    @Test
    public void bMadeShotScores() throws Exception {
        // the tip-off puts the ball in play and starts the clock
        Phone.waitFor("a player holding the ball", 60000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return intOf(ball(), "holder") >= 0 && intOf(ball(), "state") == 1
                        && ((Boolean) Phone.get("GameCanvas", "clockRunning")).booleanValue();
            }
        });
        final Object ball = ball();
        int shooter = intOf(ball, "holder");
        Object player = unit(shooter);
        boolean teamA = player.getClass().getField("teamA").getBoolean(player);
        boolean right = player.getClass().getField("attacksRight").getBoolean(player);
        final int team = teamA ? 0 : 31;
        final int before = scores()[team];
        short[] box = (short[]) Phone.get("GameCanvas", "playerStats");
        int row = ((teamA ? 0 : 15) + intOf(player, "rosterIndex")) * 31;
        int pointsBefore = box[row];
        int madeBefore = box[row + 9];

        // the shooter lets fly at the hoop he attacks, and the shot goes in
        player.getClass().getField("hasBall").setBoolean(player, false);
        ball.getClass().getMethod("setState", int.class).invoke(ball, 4);
        ball.getClass().getMethod("shootAt", int.class).invoke(ball, (right ? 1 : 0) | 2);

        Phone.waitFor("the basket", 10000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return scores()[team] >= before + 2;
            }
        });
        assertEquals(before + 2, scores()[team]);
        assertEquals(shooter, ((Integer) Phone.get("GameState", "lastScorer")).intValue());
        box = (short[]) Phone.get("GameCanvas", "playerStats");
        assertEquals(pointsBefore + 2, box[row]);
        assertEquals(madeBefore + 1, box[row + 9]);

        // the other side inbounds the ball and play goes on
        Phone.waitFor("the inbound after the basket", 30000, new Phone.Condition() {
            public boolean holds() throws Exception {
                int holder = intOf(ball, "holder");
                return holder >= 0 && (holder < 5) != (team == 0) && intOf(ball, "state") == 1;
            }
        });
    }

    @Test
    public void cCloseGuardCount() throws Exception {
        // the user's holder stands still with a defender on him: after five seconds of clock the canvas calls
        // the closely guarded violation (kind 0)
        Phone.waitFor("the 5-second violation", 120000, new Phone.Condition() {
            public boolean holds() throws Exception {
                userInbounds();
                return Phone.getInt("stoppageBanner") == 0;
            }
        });
    }

    @Test
    public void cPlayCallOnTheHandlersCell() throws Exception {
        // '#' with the ball calls the next play: a team-mate whose new cell the handler stands on is sent to
        // the handler's cell, and goes there (his slot is the cell the table lists him at)
        userHolds();
        assertEquals(Boolean.TRUE, Boolean.valueOf(Phone.serially(new Phone.Condition() {
            public boolean holds() throws Exception {
                int me = Phone.getInt("userPlayer");
                int mate = me == 0 ? 1 : 0;
                byte[] cells = (byte[]) Phone.get("GameCanvas", "formationCells");
                int play = (Phone.getInt("homeFormation") + 1) % 5;
                int hi = unit(me).getClass().getField("attacksRight").getBoolean(unit(me)) ? 16 : 0;
                int handlers = hi + cells[play * 5 + intOf(unit(me), "position")];
                unit(me).getClass().getField("zone").setInt(unit(me), hi + cells[play * 5 + intOf(unit(mate), "position")]);
                Phone.call("applyFormation", Integer.valueOf(7));
                return intOf(unit(mate), "slot") == handlers && ((byte[]) Phone.get("GameCanvas", "slotOwners"))[handlers] == mate;
            }
        })));
    }

    @Test
    public void cShootingFoulFreeThrows() throws Exception {
        // the user's player holds the ball and his guard fouls him on the shot (as Actor.shoot calls it): the
        // foul is counted, then he takes two free throws on the meter ('0' held, then released); the last is live
        userHolds();
        final int fouled = intOf(ball(), "holder");
        short[] box = (short[]) Phone.get("GameCanvas", "playerStats");
        final int row = intOf(unit(fouled), "rosterIndex") * 31;
        final int attempts = box[row + 12];
        final int teamFouls = scores()[31 + 19];
        Phone.serially(new Phone.Condition() {
            public boolean holds() throws Exception {
                Phone.set("GameCanvas", "stoppageKind", Integer.valueOf(4));
                Phone.call("handleCommand", Integer.valueOf(5), Integer.valueOf(30));
                return true;
            }
        });
        assertEquals(teamFouls + 1, scores()[31 + 19]);
        for (int shot = 1; shot <= 2; shot++) {
            final int taken = attempts + shot;
            final int stage = 3 - shot; // 2 the first free throw, 1 the last
            Phone.waitFor("free throw " + shot, 30000, new Phone.Condition() {
                public boolean holds() throws Exception {
                    return ((Integer) Phone.get("Actor", "kickoffStage")).intValue() == stage
                            && intOf(ball(), "holder") == fouled && intOf(ball(), "state") == 1
                            && unit(fouled).getClass().getField("hasBall").getBoolean(unit(fouled))
                            && Phone.getInt("sequence") == 0;
                }
            });
            Phone.key('0', true);
            Phone.sleep(8 * Phone.FRAME);
            Phone.key('0', false);
            Phone.waitFor("the free throw taken", 10000, new Phone.Condition() {
                public boolean holds() throws Exception {
                    return ((short[]) Phone.get("GameCanvas", "playerStats"))[row + 12] == taken;
                }
            });
        }
        assertEquals(0, ((Integer) Phone.get("Actor", "kickoffStage")).intValue());
    }

    @Test
    public void dClockEndsThePeriod() throws Exception {
        int period = Phone.getInt("period");
        Phone.set("GameCanvas", "clock", Long.valueOf(1000));
        Phone.waitFor("the buzzer", 20000, new Phone.Condition() {
            public boolean holds() throws Exception {
                for (int i = 0; i < 10; i++) {
                    if (intOf(unit(i), "action") != -1) {
                        return false;
                    }
                }
                return ((Long) Phone.get("GameCanvas", "clock")).longValue() == 0;
            }
        });
        // the end-of-period banner waits for a confirm, then the box score comes up
        Phone.waitFor("the end-of-period banner", 20000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.getInt("finishedBanner") == 9;
            }
        });
        Phone.waitFor("the box score", 20000, new Phone.Condition() {
            public boolean holds() throws Exception {
                if (Phone.getInt("finishedBanner") == 9) {
                    Phone.press(Phone.FIRE);
                }
                return Phone.getInt("screenId") == 9;
            }
        });
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5, 10000);
        final int next = period + 1;
        Phone.waitFor("the ball in play in the next period", 60000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.getInt("period") == next && intOf(ball(), "holder") >= 0 && intOf(ball(), "state") == 1
                        && intOf(unit(0), "action") != 36;
            }
        });
        // the instant replay records the new period
        assertEquals(Boolean.TRUE, Phone.get("GameCanvas", "replayRecording"));
    }
}
