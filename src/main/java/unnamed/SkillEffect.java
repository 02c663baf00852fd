/*
 * Sprite for a skill effect: it draws a body with four decoration images and a shadow, plus a list
 * of particles that it advances and removes. update drives a small state machine (idle, looping,
 * playing with a callback, hit with sparks), a short bob cycle, decaying offset velocities and a
 * timer that settles currentValue. start puts it into the playing state with a skill callback from
 * SkillTable; trigger switches it to the hit state, which spawns up to 15 sparks while sliding by
 * a halving velocity. finished is set once the last particle is removed.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillEffect extends Sprite {

    private Vector particles;
    private Image[] frames;  // 4 effect images
    /**
     * Sparks spawned so far, capped at 15; reaching 15 also stops paint from drawing the body.
     */
    private byte spawnCount;
    private int phase;
    /**
     * Used as a flag: nonzero while a bob cycle runs.
     */
    private long flicker;

    public SkillEffect() {
        particles = new Vector();
        spawnCount = 0;
        phase = -1;
        flicker = 1L;
        // A failed image load is swallowed; the loop stops there, leaving later slots null.
        try {
            frames = new Image[4];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = Image.createImage("/m/m39" + i + ".png");
            }
        } catch (Exception e) {
        }
    }

    public final void clearState() {
    }

    public final void paint(Graphics g) {
        if (spawnCount < 15 && GameAssets.sprites[assetIndex] != null) {
            // Decoration images are placed from the sprite's own offsetX and offsetY plus this
            // effect's offsets, so they follow both the asset and the shake.
            g.drawImage(frames[0], posX - GameAssets.sprites[assetIndex].offsetX + offsetX, (posY - GameAssets.sprites[assetIndex].offsetY + offsetY) - frames[0].getHeight() / 2, 0);
            g.drawImage(frames[1], 13 + posX + GameAssets.sprites[assetIndex].offsetX + offsetX, (posY - GameAssets.sprites[assetIndex].offsetY + offsetY) + 3, 0);
            g.drawImage(frames[2], 3 + posX + GameAssets.sprites[assetIndex].offsetX + offsetX, (posY - GameAssets.sprites[assetIndex].offsetY + offsetY) + 10, 0);
            g.drawImage(frames[1], (posX - (GameAssets.sprites[assetIndex].offsetX << 1)) + offsetX - 5, (posY - GameAssets.sprites[assetIndex].offsetY + offsetY) + 3, 0);
            g.drawImage(frames[3], (posX - (GameAssets.sprites[assetIndex].offsetX << 1)) + offsetX - 3, (posY - GameAssets.sprites[assetIndex].offsetY + offsetY) + 10, 0);
            g.drawImage(GameAssets.shadow, posX, posY, 3);
            // Frames are stacked vertically in the sprite image: frame n starts at y = n *
            // frameHeight, and jumpOffset adds the bob.
            g.drawRegion(GameAssets.sprites[assetIndex].image, 0, frameIndex * GameAssets.sprites[assetIndex].frameHeight, GameAssets.sprites[assetIndex].width, GameAssets.sprites[assetIndex].frameHeight, 0, posX - GameAssets.sprites[assetIndex].offsetX + offsetX, (posY - GameAssets.sprites[assetIndex].offsetY + jumpOffset) + offsetY, 0);
        }
        // Particles are drawn even after the body stops being drawn.
        int count = particles.size();
        for (int i = 0; i < count; i++) {
            ((Particle) particles.elementAt(i)).paint(g);
        }
    }

    public final void handleEvent(Config attacker) {
        super.handleEvent(attacker);
    }

    public final void paintShadow(Graphics g, int x, int y) {
        if (active == 0) {
            return;
        }
        // The frame is mapped through FRAME_TABLE by the asset's animation row, and the y position
        // is fixed at 20 above the offset instead of following posY.
        int mappedFrame = Sprite.FRAME_TABLE[GameAssets.sprites[assetIndex].animRow][0][frameIndex];
        g.drawRegion(GameAssets.sprites[assetIndex].image, 0, mappedFrame * GameAssets.sprites[assetIndex].frameHeight, GameAssets.sprites[assetIndex].width, GameAssets.sprites[assetIndex].frameHeight, 0, x - GameAssets.sprites[assetIndex].offsetX, 20 - GameAssets.sprites[assetIndex].offsetY, 0);
    }

    public final void update() {
        int i = 0;
        Particle particle;

        while ( i < particles.size() ) {
            particle = (Particle) particles.elementAt(i);
            particle.update();
            if (particle.done) {
                particles.removeElement(particle);
                // Stepping i back after a removal keeps the next particle, which shifts into this
                // slot, from being skipped.
                i--;
                if (particles.size() == 0) {
                    finished = true;
                }
            }
            i++;
        }
        // Bob cycle: phase runs -1, 0, 1, so jumpOffset moves by -1, 0, +1 (net 0). It then waits
        // for GameState.frameCount to hit a multiple of 10 before running again.
        if (flicker != 0L) {
            jumpOffset += phase;
            phase++;
            if (phase > 1) {
                flicker = 0L;
                phase = -1;
            }
        } else if (GameState.frameCount % 10 == 0) {
            flicker = 1L;
        }
        // Each velocity moves one step toward 0 per frame; once both are 0 the offsets halve, e.g.
        // offsetX 10, 5, 2, 1, 0, and a negative offset drops straight to 0.
        this.offsetX += this.offsetVelX;
        offsetY += offsetVelY;
        if (this.offsetVelX > 0) {
            offsetVelX--;
        }
        if (this.offsetVelX < 0) {
            this.offsetVelX++;
        }
        if (this.offsetVelY > 0) {
            this.offsetVelY--;
        }
        if (this.offsetVelY < 0) {
            this.offsetVelY++;
        }
        if (this.offsetVelX == 0 && this.offsetVelY == 0) {
            if (this.offsetX > 1) {
                offsetX >>= 1;
            } else {
                this.offsetX = 0;
            }
            if (this.offsetY > 1) {
                this.offsetY >>= 1;
            } else {
                this.offsetY = 0;
            }
        }
        // When the timer runs out, currentValue drops to targetValue (clamped at 0) but is never
        // raised, except that a target of 0 always applies; a result of 0 moves to state 4.
        if (timer > 0) {
            timer--;
            if (timer == 0) {
                if (this.targetValue < 0) {
                    this.targetValue = 0;
                }
                if (this.currentValue > this.targetValue || targetValue == 0) {
                    this.currentValue = this.targetValue;
                }
                if (this.currentValue == 0) {
                    state = 4;
                }
            }
        }
        // States: 0 holds frame 0, 2 loops tick over 0..6 on frame 0, 3 shows frame 1 for seven
        // ticks and fires onComplete at tick 2 before falling back to 2, and 5 shows frame 2;
        // other states change nothing here.
        switch (state) {
            case 0:
                frameIndex = 0;
                return;
            case 2:
                tick++;
                if (tick > 6) {
                    tick = 0;
                }
                frameIndex = 0;
                break;
            case 3:
                frameIndex = 1;
                tick++;
                if (tick > 6) {
                    tick = 0;
                    state = 2;
                } else {
                    if (tick == 2 && onComplete != null) {
                        onComplete.fire(this);
                    }
                    return;
                }
                break;
            default:
                if (state == 5) {
                    frameIndex = 2;
                    tick++;
                    posX += velX;
                    posY += velY;
                    // Velocity halves each frame, so a velX of 8 moves the sprite 8, 4, 2, 1, then
                    // stops.
                    this.velX >>= 1;
                    this.velY >>= 1;
                    if (spawnCount < 15) {
                        spawnCount++;
                        // A new Random seeded with the current time is made per spark, so sparks
                        // spawned within the same millisecond get the same offsets.
                        Random random = new Random(System.currentTimeMillis());
                        this.particles.addElement(new Spark(this.posX - 12 + GameData.randomRange(random.nextInt() % 25), this.posY - 30 + GameData.randomRange(random.nextInt() % 35), 0));
                    }
                }
                return;
        }
    }

    /**
     * The arguments are ignored; the hit slide uses whatever velX and velY already hold.
     */
    public final void trigger(int velx, int vely) {
        state = 5;
    }

    /**
     * Velocity and tick are reset so the playing state starts cleanly; the callback looked up from
     * skillId and level fires at tick 2 of state 3.
     */
    public final void start(Entity source, int damage, byte skillId, byte level) {
        state = 3;
        velY = 0;
        this.velX = 0;
        tick = 0;
        power = damage;
        target = source;
        onComplete = SkillTable.find(skillId, level);
    }
}
