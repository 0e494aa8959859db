import javax.microedition.lcdui.Graphics;

public class Sprite
{

	public int baseOffsetY;
	public int typeId;
	public int animId = -1;
	public int frameIndex;
	private int frameTimer;
	/**
	 * Ticks elapsed in the current animation
	 */
	private int elapsedTicks;
	/** Whether the animation wraps back to its first frame */
	public boolean loopable = true;
	public boolean animFinished;
	public int offsetX = 0;
	public int offsetY = -1;

	public int posX;
	public int posY;
	public int targetX;
	public int targetY;
	public int[] bounds = new int[4];
	public int paletteIndex;
	public int effectId;
	public int extraCount;
	public int motionType;
	public int flags;
	public boolean facingRight;
	public boolean enabled;
	public boolean removed;
	public static int instanceCount;
	public int[] hitBox = new int[2];
	private int[] frameSequence;
	public int sequenceStep;
	public boolean loopSequence = false;
	static int lastId;

	private boolean cachedFlipH = false;
	private boolean cachedFlipV = false;
	public int deltaX;
	public int deltaY;
	public int unusedDelta;

	public Sprite(int type, int anim)
	{
		typeId = type;
		setAnimation(anim, 0);
	}

	public final void playEffect(int frame, int loopCount)
	{
		if(loopCount == 0)
		{
			Game.startEffect(effectId, frame);
		}
		else
		{
			Game.startTimedEffect(effectId, frame, loopCount);
		}
	}

	public final boolean hasFlag(int flag)
	{
		return (flags & flag) != 0;
	}

	/**
	 * Positions are fixed point with 8 fractional bits. For example, 2560 becomes 10 pixels before
	 * the camera offset is applied.
	 */
	public static int screenX(int x)
	{
		x >>= 8;
		return x - Game.cameraX + Game.viewX;
	}

	public static int screenY(int y)
	{
		y >>= 8;
		return y - Game.cameraY + Game.viewY;
	}

	public static int distanceSquared(int ax, int ay, int bx, int by)
	{
		// Shifting before squaring keeps the product within int. A difference of 25600 becomes
		// 100, which gives 10000.
		int i4 = ax - bx >> 8;
		int i5 = ay - by >> 8;
		return i4 * i4 + i5 * i5;
	}

	/**
	 * Checks whether this sprite's bounds overlap the other sprite's bounds;
	 * the array argument is not used.
	 */
	public final boolean intersects(int[] abox, Sprite sprite1)
	{
		Object obj = null;
		// bounds holds left, top, right and bottom offsets from the position. Touching edges count
		// as overlapping.
		if(posX + bounds[0] > sprite1.posX + sprite1.bounds[2])
		{
			return false;
		}
		if(posX + bounds[2] < sprite1.posX + sprite1.bounds[0])
		{
			return false;
		}
		if(posY + bounds[1] > sprite1.posY + sprite1.bounds[3])
		{
			return false;
		}
		if(posY + bounds[3] < sprite1.posY + sprite1.bounds[1])
		{
			return false;
		}
		return true;
	}

	/**
	 * nx to nx2 is a horizontal span and ny a single row. Both edges are inclusive.
	 */
	public static boolean containsPoint(int nx, int nx2, int ny, Sprite sprite)
	{
		if(nx > sprite.posX + sprite.bounds[2])
		{
			return false;
		}
		if(nx2 < sprite.posX + sprite.bounds[0])
		{
			return false;
		}
		if(ny > sprite.posY + sprite.bounds[3])
		{
			return false;
		}
		return ny >= sprite.posY + sprite.bounds[1];
	}

	/**
	 * Both sprites are tested with the shared Stage.collisionBox, not their own bounds.
	 */
	public final boolean overlaps(Sprite other)
	{
		if(posX + Stage.collisionBox[0] > other.posX + Stage.collisionBox[2])
		{
			return false;
		}
		if(posX + Stage.collisionBox[2] < other.posX + Stage.collisionBox[0])
		{
			return false;
		}
		if (posY + Stage.collisionBox[1] > other.posY + Stage.collisionBox[3])
		{
			return false;
		}
		if (posY + Stage.collisionBox[3] < other.posY + Stage.collisionBox[1])
		{
			return false;
		}
		return true;
	}

	public final boolean isOnScreenX()
	{
		// 240 is the visible width in pixels. hitBox[0] and hitBox[1] are the left and right
		// extents.
		return (posX >> 8) + hitBox[1] >= Game.cameraX && (posX >> 8) + hitBox[0] <= Game.cameraX + 240;
	}

	public final boolean isVisibleInView()
	{
		if(Game.levelId != 5 && Game.levelId != 48)
		{
			return false;
		}
		if(!Game.insetVisible)
		{
			return false;
		}
		// The inset view is 60 pixels wide and exists only on levels 5 and 48.
		return (posX >> 8) + hitBox[1] >= Game.cameraX + Game.insetX && (posX >> 8) + hitBox[0] <= Game.cameraX + Game.insetX + 60;
	}

	public final void clampPosition()
	{
		int[] clamped = clampToBounds(posX, posY);
		posX = clamped[0];
		posY = clamped[1];
	}

	public final void clampTarget()
	{
		int[] clamped = clampToBounds(targetX, targetY);
		targetX = clamped[0];
		targetY = clamped[1];
	}

	private static int[] clampToBounds(int x, int y)
	{
		int[] clamped = {x, y};
		// y is kept within 36864 to 79872, which is 144 to 312 pixels.
		if(y < 36864)
		{
			clamped[1] = 36864;
		}
		else if(y > 79872)
		{
			clamped[1] = 79872;
		}
		// the side edges are slanted, so their limit depends on y
		if(x < 29440 - (y - 36864) * -12800 / 43008)
		{
			int lowerEdge = 0;
			int edge;
			// The left edge moves from 29440 at the top to 16640 at the bottom. It moves by 12800
			// over the 43008 height.
			if((edge = 29440 - 12800 * (y - 36864) / 43008) > x)
			{
				clamped[0] = edge;
			}
		}
		else if(x > 154880)
		{
			int upperEdge = 158720;
			int edge;
			// The right edge moves from 154880 at the top to 167680 at the bottom.
			if((edge = 158720 - 3840 + 12800 * (y - 36864) / 43008) < x)
			{
				clamped[0] = edge;
			}
		}
		return clamped;
	}

	public final void setAnimation(int anim, int palIndex)
	{
		// Without animation data, only the id is recorded, so it applies once data exists.
		if (Game.animations[typeId] == null)
		{
			animId = anim;
			return;
		}

		paletteIndex = palIndex;
		frameSequence = null;
		// Requesting the current animation, or -1, keeps its progress. The palette is still
		// replaced.
		if (anim != animId && anim != -1)
		{
			animId = anim;
			frameIndex = 0;
			frameTimer = 0;
			elapsedTicks = 0;
			animFinished = false;
		}
	}

	public final void setAnimationWithSeq(int anim, int anim2, int anim3)
	{
		if (Game.animations[typeId] == null)
		{
			animId = anim;
			return;
		}

		sequenceStep = 0;
		// The three animations play in order. A -1 entry is skipped and the current one is left
		// running.
		frameSequence = new int[3];
		frameSequence[0] = anim;
		frameSequence[1] = anim2;
		frameSequence[2] = anim3;
		animId = anim;
		frameIndex = 0;
		frameTimer = 0;
		elapsedTicks = 0;
		animFinished = false;
	}

	public static int randomRange(int min, int max)
	{
		// Masking to 24 bits keeps the value non-negative before the modulo, so the result lies in
		// [min, max).
		return min >= max ? min : min + (Game.random.nextInt() & 0xffffff) % (max - min);
	}

	public void render(Graphics graphics, boolean update)
	{
		if (Game.animations[typeId] == null)
		{
			return;
		}

		if (isOnScreenX())
		{
			int nScrX = screenX(posX);
			int nScrY = screenY(posY - baseOffsetY);
			Stage.drawFlag = Stage.drawFlag;
			Game.animations[typeId].draw(graphics, animId, frameIndex, nScrX, nScrY, paletteIndex, 0, 0, offsetX, offsetY);

			if (isVisibleInView())
			{
				Game.animations[typeId].draw(Game.insetGraphics, animId, frameIndex, nScrX - Game.insetX, nScrY - Game.insetY, paletteIndex, 0, 0, offsetX, offsetY);
			}
		}
		updateAnimation(update);
	}

	public final void updateAnimation(boolean advance)
	{
		if(advance)
		{
			advanceFrame();
			// loopable is forced back to true after each advance. A non-looping setting therefore
			// only lasts for one advance.
			loopable = true;
			if(frameSequence != null && animFinished && sequenceStep < 2)
			{
				sequenceStep++;
				if(loopSequence)
				{
					// When looping, the step alternates between 0 and 1, and the third entry is
					// never reached.
					sequenceStep %= 2;
				}
				if(frameSequence[sequenceStep] != -1)
				{
					animId = frameSequence[sequenceStep];
					frameIndex = 0;
					frameTimer = 0;
					elapsedTicks = 0;
					animFinished = false;
				}
			}
		}
	}

	public final void advanceFrame()
	{
		// A negative timer freezes the animation, including the tick count.
		if(frameTimer < 0)
		{
			return;
		}
		elapsedTicks++;
		animFinished = false;

		int frameDuration;
		// A zero duration holds the frame indefinitely, while elapsedTicks still counts.
		if((frameDuration = Game.animations[typeId].getFrameDuration(animId, frameIndex)) == 0) {
			return;
		}

		frameTimer++;
		if(frameDuration > frameTimer)
		{
			return;
		}

		frameTimer = 0;
		frameIndex++;
		if(frameIndex >= Game.animations[typeId].getFrameCount(animId))
		{
			// A non-looping animation stays on its last frame and reports finished on every later
			// frame change.
			frameIndex = loopable ? 0 : frameIndex - 1;
			animFinished = true;
		}
	}

	public final void setCachedFlags(boolean flipH, boolean flipV)
	{
		if(cachedFlipH && flipH == cachedFlipH && cachedFlipV && flipV == cachedFlipV)
		{
			return;
		}

		cachedFlipH = flipH;
		cachedFlipV = flipV;
	}

	public static int approxDistance(int dx, int dy)
	{
		int ax = dx;
		int ay = dy;
		if(ax < 0)
		{
			ax = -ax;
		}
		if(ay < 0)
		{
			ay = -ay;
		}
		if(ay < ax)
		{
			dy = ax;
			ax = ay;
			ay = dy;
		}
		// ax is now the smaller and ay the larger component
		if(ay == 0)
		{
			return 0;
		}
		// This approximates ay + 0.43*ax²/ay. For ax=768 and ay=1024 it gives 1271, against a true
		// 1280. Below 4400, ax*ax*110 stays under 2^31; above that, it shifts first.
		if(ax < 4400)
		{
			return ay + (ax * ax * 110 / ay >> 8);
		}
		return ay + (ax >> 8) * (ax >> 8) * 110 / (ay >> 8);
	}

	public final boolean moveToward(int targetX, int targetY, int speed)
	{
		if(speed <= 0)
		{
			return false;
		}
		int dx = targetX - posX;
		int dy = targetY - posY;
		int distApprox = approxDistance(dx, dy);
		if (distApprox == 0)
		{
			return true;
		}
		// Within one step, the sprite lands exactly on the target.
		if(distApprox <= speed)
		{
			deltaX = dx;
			deltaY = dy;
			posX += deltaX;
			posY += deltaY;
			return true;
		}

		// The step is scaled to speed along the direction. The approximate distance runs slightly
		// short, so the step can be a little over speed.
		deltaX = dx * speed / distApprox;
		deltaY = dy * speed / distApprox;
		posX += deltaX;
		posY += deltaY;
		return false;
	}

	/*
	 * Finds the nearest player on one side, skipping the excluded index.
	 * Left = inclusive 0 to 4, otherwise 5 to 9.
	 * If biased, players on the wrong side count as four times as far.
	 */
	public final int findNearest(boolean left, int excluded, boolean biased)
	{
		int outIndex = 0;
		int outDist = Integer.MAX_VALUE;
		int signDir = 0; // unused
		int from = left ? 0 : 5;
		int to = left ? 4 : 9;
		// Decides which x direction counts as the wrong side, based on facing and team.
		int signTarget = left == facingRight ? 1 : -1;
		for(int i = from; i <= to; i++)
		{
			if(i == excluded)
			{
				// skipped
			}
			else
			{
				// Doubling y weights vertical separation four times in the squared distance.
				int dist = distanceSquared(posX, posY << 1, Game.players[i].posX, Game.players[i].posY << 1);
				if(biased)
				{
					if(Game.players[i].reversed)
					{
						if(Game.players[i].posX * signTarget < posX * signTarget)
						{
							dist <<= 2;
						}
					}
					else if(Game.players[i].posX * signTarget > posX * signTarget)
					{
						dist <<= 2;
					}
				}
				if(outDist > dist)
				{
					outDist = dist;
					outIndex = i;
				}
			}
		}
		// Returns 0 if every candidate was skipped.
		return outIndex;
	}
}
