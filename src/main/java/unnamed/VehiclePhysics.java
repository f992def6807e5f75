/*
 * Simulates one car on a tile terrain in 16.16 fixed point. update turns wall-clock time into
 * sub-steps of at most 128 ms and converts held-key durations into speed and drift. It then
 * rotates the heading and moves the car only after probeCollision clears the path ahead,
 * deflecting or holding the car otherwise. Two heading fields are kept: steerFixed for the path
 * actually taken and headingFixed for the reported heading, which update pulls back together after
 * its loop. reset must run before update, since it builds the direction table that sampleWheels
 * and probeCollision index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Car physics, collision, heading recovery and wheel sampling.
 */
public class VehiclePhysics {
    /**
     * Used as the preset index in the constructor and to pick mode-specific branches: mode 2
     * scales side slip by grip and uses minGrip when reversing, and mode 0 uses state 10 and the
     * speed cap in sampleWheels.
     */
    public int mode;
    /**
     * 0 after setPosition. update sets 1 or 10 when the ground under the car drops below the
     * threshold, and state 1 disables the controls and starts the elapsed timer.
     */
    public byte state;

    /**
     * Position in 16.16 fixed point, stored ANDed with xMask/yMask; posX and posY hold the integer
     * part.
     */
    public int fixedX;
    public int fixedY;
    public int posX;
    public int posY;
    /**
     * Candidate position from setHeading; it becomes fixedX/fixedY only after probeCollision
     * clears it or resetNextPosition copies the current position back.
     */
    public int nextX;
    public int nextY;
    /**
     * Tile counts shifted by 21 bits, matching the x >> 21 tile lookup in probeCollision, so each
     * tile spans 32 integer units.
     */
    public int xMask;
    public int yMask;
    public int height;

    /**
     * Degrees in 16.16; steerFixed follows the path after collision deflection, while headingFixed
     * lags and is reconciled with it at the end of update.
     */
    public int headingFixed;
    public int airTime;
    public int headingDeg;
    public int steerFixed;
    /**
     * Angle last passed to setHeading; copied into steerFixed when a step is committed.
     */
    public int angleFixed;
    /**
     * Speed used by setHeading for the current probe, lowered below speed while collision
     * deflections are tried.
     */
    public int frameSpeed;

    public int velX;
    public int velY;
    public int speed;
    /**
     * Turn rate built up by steering and clamped to minDrift..maxDrift; sideSlip copies it, scaled
     * by grip in mode 2.
     */
    public int drift;
    public int sideSlip;

    /**
     * Per-car tuning written by applyPreset; accelerations are multiplied by held milliseconds and
     * shifted down 8 bits, friction by 7.
     */
    public int accelPos;
    public int accelNeg;
    public int friction;
    public int maxSpeed;
    public int minSpeed;
    public int brakeFactor;
    public int driftGain;
    public int driftDecay;
    public int maxDrift;
    public int minDrift;
    public int gripLimit;
    public int minGrip;
    /**
     * Static, so the last applied preset sets them for every instance. pitchOffset is added to the
     * height, and collisionThreshold is the height a probe sample must exceed to block.
     */
    public static int pitchOffset;
    public static int collisionThreshold;

    public int frameDelta;
    public int elapsed;
    /**
     * Milliseconds the car may stay in state 1 before update puts it back at the current
     * checkpoint.
     */
    public int timeLimit = 3000;
    public int tilt;

    public boolean resetPending;
    /**
     * Milliseconds still to be skipped; update subtracts it from each frame's delta before
     * stepping.
     */
    public int pauseLeft = 0;
    public RaceGame world;
    public Terrain terrain;
    public LapTracker checkpoints;
    public int spare = 0;
    public long lastTime;
    public int stepLen;

    /**
     * Heights at the table directions near heading-90, heading, heading+90 and heading+180, since
     * sampleWheels advances a quarter of the table per wheel.
     */
    public int[] wheelHeights = new int[4];
    /**
     * Probe angles in degrees, 0 to 180 in steps of 30, of the first and last blocked samples; -1
     * when none, and hitAngleB stays -1 when only one sample blocks.
     */
    public int hitAngleA;
    public int hitAngleB;
    public int radius;
    public int hitDistSq;
    public int sampleCount;
    public int[] dirY;
    public int[] dirX;

    /**
     * mode doubles as the preset index, and x, y, heading are whole units shifted to 16.16. The
     * height argument pitchOffset is read before reset runs applyPreset, so it holds the static
     * value from before this car's preset.
     */
    public VehiclePhysics(RaceGame world, int mode, int x, int y, int heading) {
        this.mode = mode;
        this.world = world;
        this.terrain = this.world.terrain;
        this.checkpoints = this.world.raceState;
        this.xMask = (this.world.terrain.width << 21) - 1;
        this.yMask = (this.world.terrain.height << 21) - 1;
        try {
            reset(mode, x << 16, y << 16, heading << 16, pitchOffset, 0);
        } catch (Exception ex) {}
    }

    /**
     * Place the car at a track position.
     */
    public void setPosition(int x, int y, int heading, int height) {
        // ANDing with a non-negative mask keeps each coordinate within 0 to the mask.
        this.fixedX = x & this.xMask;
        this.fixedY = y & this.yMask;
        this.posX = this.fixedX >> 16;
        this.posY = this.fixedY >> 16;
        this.height = height;
        this.headingFixed = heading;
        // Both heading fields start equal, so the reconciliation in update starts with no error.
        this.steerFixed = heading;
        this.headingDeg = heading >> 16;
        // Java's % keeps the sign, so -30 stays -30 and the next step adds 360 to give 330.
        this.headingDeg %= 360;

        if (this.headingDeg < 0) {
            this.headingDeg += 360;
        }

        this.drift = 0;
        this.airTime = 0;
        this.state = 0;
        this.world.renderer.invalidate();
    }

    /**
     * Reset vehicle physics.
     */
    public void reset(int carIndex, int x, int y, int heading, int height, int initialSpeed) {
        // lastTime is refreshed first, so the next update does not simulate time from before the
        // reset.
        this.lastTime = System.currentTimeMillis();
        applyPreset(carIndex);
        // Must run before any update, since probeCollision and sampleWheels index dirX/dirY.
        initDirections();
        this.world.clearInput();
        setPosition(x, y, heading, height);
        this.speed = initialSpeed;
    }

    /**
     * Physics preset per car index.
     */
    public void applyPreset(int index) {
        // Indices other than 0, 1 and 2 leave every tuning field unchanged; brakeFactor is only
        // assigned for index 0, so indices 1 and 2 keep whatever value it already had.
        switch (index) {
            case 0:
                this.accelPos = 1536;
                this.accelNeg = 2560;
                this.friction = 1536;
                this.maxSpeed = 24576;
                this.minSpeed = -10240;
                this.brakeFactor = -2048;
                this.gripLimit = 9216;
                this.minGrip = 0;
                pitchOffset = 45;
                collisionThreshold = 25;
                this.driftGain = 3584;
                this.driftDecay = 1536;
                this.maxDrift = 2752512;
                this.minDrift = -2752512;
                break;
            case 1:
                this.accelPos = 1792;
                this.accelNeg = 2816;
                this.friction = 1792;
                this.maxSpeed = 26624;
                this.minSpeed = -10240;
                this.gripLimit = 8192;
                this.minGrip = 0;
                pitchOffset = 35;
                collisionThreshold = 15;
                this.driftGain = 4096;
                this.driftDecay = 1536;
                this.maxDrift = 3145728;
                this.minDrift = -3145728;
                break;
            case 2:
                this.accelPos = 2048;
                this.accelNeg = 3072;
                this.friction = 2048;
                this.maxSpeed = 28672;
                this.minSpeed = -4096;
                this.gripLimit = 8192;
                this.minGrip = 160;
                pitchOffset = 35;
                collisionThreshold = 10;
                this.driftGain = 4096;
                this.driftDecay = 1536;
                this.maxDrift = 3145728;
                this.minDrift = -3145728;
        }

    }

    /**
     * Main simulation step (clamped to 250ms).
     */
    public void update() {
        long now = System.currentTimeMillis();
        int remaining = (int) (now - this.lastTime);
        // Caps the frame delta, so a long stall advances the car at most 250 ms.
        if (remaining > 250) {
            remaining = 250;
        }

        // A pending reset consumes this frame without simulating time, though lastTime is still
        // moved forward below.
        if (this.resetPending) {
            remaining = 0;
            this.resetPending = false;
        }

        // The pause is taken from the delta first: pauseLeft 40 with a 100 ms frame leaves 60 ms
        // to simulate and pauseLeft 0.
        if (this.pauseLeft > 0) {
            if (this.pauseLeft >= remaining) {
                this.pauseLeft -= remaining;
                remaining = 0;
            } else {
                remaining -= this.pauseLeft;
                this.pauseLeft = 0;
            }
        }

        this.frameDelta = remaining;
        // Time in state 1 accumulates. Past timeLimit the car returns to the current checkpoint,
        // and update exits before lastTime moves, so the next delta still counts from the old
        // time, clamped to 250.
        if (this.state == 1 && LapTracker.timeLeft > 0 && !LapTracker.finished) {
            this.elapsed += this.frameDelta;
            if (this.elapsed > this.timeLimit) {
                setPosition(this.checkpoints.checkpointX[this.checkpoints.currentCheckpoint] << 16, this.checkpoints.checkpointY[this.checkpoints.currentCheckpoint] << 16, this.checkpoints.checkpointAngle[this.checkpoints.currentCheckpoint] << 16, pitchOffset);
                return;
            }
        }

        long stepStart = this.lastTime;
        this.lastTime = now;

        // Sub-steps are at most 128 ms, and a remainder between 129 and 255 is halved so no step
        // is tiny: 300 ms runs as 128, 86 and 86.
        while (remaining > 0) {
            if (remaining > 128) {
                this.stepLen = remaining < 256 ? remaining >> 1 : 128;
            } else {
                this.stepLen = remaining;
            }

            remaining -= this.stepLen;
            // Key durations are measured over exactly this sub-step's window, so stepStart must
            // advance in step with remaining.
            KeyState.updateDurations(stepStart, stepStart + this.stepLen);
            stepStart += this.stepLen;
            int turn;
            int grip;
            // Controls act only outside state 1, while race time remains, before the finish and
            // after the start delay; otherwise the car coasts.
            if (this.state != 1 && LapTracker.timeLeft > 0 && !LapTracker.finished && LapTracker.startDelay <= 0) {
                // Total held time of the forward keys minus the backward keys in this step,
                // clamped below to ±stepLen so several keys held together count no more than one.
                int throttle = KeyState.keyDuration[10] + KeyState.keyDuration[1] + KeyState.keyDuration[2] + KeyState.keyDuration[3] - (KeyState.keyDuration[0] + KeyState.keyDuration[7] + KeyState.keyDuration[8] + KeyState.keyDuration[9]);
                int steer = KeyState.keyDuration[3] + KeyState.keyDuration[6] + KeyState.keyDuration[9] - (KeyState.keyDuration[1] + KeyState.keyDuration[4] + KeyState.keyDuration[7]);
                if (steer > this.stepLen) {
                    steer = this.stepLen;
                }

                if (steer < -this.stepLen) {
                    steer = -this.stepLen;
                }

                if (throttle > this.stepLen) {
                    throttle = this.stepLen;
                }

                if (throttle < -this.stepLen) {
                    throttle = -this.stepLen;
                }

                // Drift decays only while no steering is held, by stepLen*driftDecay, and stops at
                // zero instead of changing sign.
                if (steer == 0) {
                    if (this.drift > 0) {
                        this.drift -= this.stepLen * this.driftDecay;
                        if (this.drift < 0) {
                            this.drift = 0;
                        }
                    } else if (this.drift < 0) {
                        this.drift += this.stepLen * this.driftDecay;
                        if (this.drift > 0) {
                            this.drift = 0;
                        }
                    }
                }

                this.drift += steer * this.driftGain;
                if (this.drift > this.maxDrift) {
                    this.drift = this.maxDrift;
                }

                if (this.drift < this.minDrift) {
                    this.drift = this.minDrift;
                }

                // A 100 ms throttle on preset 0 adds 100*1536>>8 = 600; negative input uses
                // accelNeg instead.
                if (throttle > 0) {
                    this.speed += throttle * this.accelPos >> 8;
                } else {
                    this.speed += throttle * this.accelNeg >> 8;
                }

                if (this.speed > this.maxSpeed) {
                    this.speed = this.maxSpeed;
                }

                if (this.speed < this.minSpeed) {
                    this.speed = this.minSpeed;
                }
            } else {
                // Coasting: friction moves speed toward zero by stepLen*friction>>7 without
                // overshooting.
                if (this.speed < 0) {
                    this.speed += this.stepLen * this.friction >> 7;
                    if (this.speed > 0) {
                        this.speed = 0;
                    }
                }

                if (this.speed > 0) {
                    this.speed -= this.stepLen * this.friction >> 7;
                    if (this.speed < 0) {
                        this.speed = 0;
                    }
                }

                // Here drift decays to ±1 rather than 0, so its sign survives.
                if (this.drift > 0) {
                    this.drift -= this.stepLen * this.driftDecay;
                    if (this.drift <= 0) {
                        this.drift = 1;
                    }
                } else if (this.drift < 0) {
                    this.drift += this.stepLen * this.driftDecay;
                    if (this.drift >= 0) {
                        this.drift = -1;
                    }
                }
            }

            this.frameSpeed = this.speed;
            int direction = 1;
            if (this.frameSpeed < 0) {
                direction = -1;
            }

            // Grip is 256 at or above gripLimit and falls linearly toward standstill: preset 0 at
            // speed 4608 gives (4608<<8)/9216 = 128. It never drops below minGrip, and in mode 2
            // reversing always uses minGrip.
            grip = 256;
            if (this.frameSpeed >= 0 && this.frameSpeed < this.gripLimit) {
                grip = (this.frameSpeed << 8) / this.gripLimit;
            }

            if (this.frameSpeed < 0 && this.frameSpeed > -this.gripLimit) {
                grip = (-this.frameSpeed << 8) / this.gripLimit;
            }

            if (grip < this.minGrip || this.mode == 2 && this.frameSpeed < 0) {
                grip = this.minGrip;
            }

            if (this.mode == 2) {
                this.sideSlip = this.drift * grip >> 8;
            } else {
                this.sideSlip = this.drift;
            }

            // direction flips the turn when reversing. Drift 2752512, a 100 ms step and full grip
            // give 2752512*100>>10 = 268800, about 4.1 degrees; the product stays within int for
            // the preset drift limits and 128 ms steps.
            turn = (direction * this.drift * this.stepLen >> 10) * grip >> 8;
            this.headingFixed -= turn;
            this.steerFixed -= turn;
            setHeading(this.steerFixed, this.stepLen);
            // Probe angles start about 90 degrees below the heading, so a hit at 90 is straight
            // ahead.
            probeCollision(this.nextX, this.nextY, collisionThreshold, this.angleFixed >> 16);
            if (this.hitAngleA != -1) {
                int hitAngle;
                int maxOffset;
                int speedLoss;
                if (this.hitAngleB == -1) {
                    hitAngle = this.hitAngleA;
                } else {
                    hitAngle = this.hitAngleA + this.hitAngleB >> 1;
                }

                // Blocks on both the low and high side of the half circle leave no way through, so
                // the car stays put.
                if (this.hitAngleA <= 60 && this.hitAngleB >= 120) {
                    this.resetNextPosition();
                } else {
                    // The deflection limit grows with speed up to 90 degrees (90<<16) at half
                    // maxSpeed; preset 0 at speed 6144 allows 90*6144/12288 = 45 degrees.
                    if (this.speed < this.maxSpeed >> 1) {
                        maxOffset = 90 * this.speed / (this.maxSpeed >> 1) << 16;
                        if (maxOffset < 0) {
                            maxOffset = -maxOffset;
                        }
                    } else {
                        maxOffset = 5898240;
                    }

                    int deviation = 90 - hitAngle;
                    if (deviation < 0) {
                        deviation = -deviation;
                    }

                    // Hits between 60 and 120 degrees are near head-on and skip the 30-degree
                    // attempt.
                    int attempt = 1;
                    if (hitAngle > 60 && hitAngle < 120) {
                        attempt = 2;
                    }

                    // Try deflecting the heading in growing steps until the path is clear
                    for (speedLoss = 0; attempt <= 3; ++attempt) {
                        // Loss grows with the attempt and with how head-on the hit is: head-on at
                        // speed 12288 on attempt 2 costs 2*3*(320*12288)>>11 = 11520.
                        speedLoss = attempt * 3 * ((50 + (90 - deviation) * 3) * this.speed) >> 11;
                        int offset = attempt * 30 << 16;
                        if (offset > maxOffset) {
                            offset = maxOffset;
                        }

                        // A hit past 90 lies on the higher-angle side, so the heading turns toward
                        // lower angles.
                        if (hitAngle > 90) {
                            offset = -offset;
                        }

                        // The trial uses the reduced speed, but speed itself drops only if the
                        // trial clears.
                        this.frameSpeed = this.speed - speedLoss;
                        setHeading(this.steerFixed + offset, this.stepLen);
                        probeCollision(this.nextX, this.nextY, collisionThreshold, this.angleFixed >> 16);
                        if (this.hitAngleA == -1) {
                            break;
                        }
                    }

                    // If every attempt up to 3 stays blocked, the car is held in place.
                    if (attempt > 3) {
                        this.resetNextPosition();
                    } else {
                        this.speed -= speedLoss;
                    }
                }
            }

            // Commits the step: the cleared or restored candidate becomes the position, and any
            // deflection becomes the new steerFixed.
            this.fixedX = this.nextX;
            this.fixedX &= this.xMask;
            this.posX = this.fixedX >> 16;
            this.fixedY = this.nextY;
            this.fixedY &= this.yMask;
            this.posY = this.fixedY >> 16;
            this.steerFixed = this.angleFixed;
        }

        // Runs once per frame after all sub-steps. Errors under 5 degrees close fully at the
        // midpoint; under 48 degrees each side moves a quarter of the error; larger ones move each
        // side 16 degrees. A 20-degree error leaves 10.
        int headingError = this.steerFixed - this.headingFixed;
        if (headingError != 0) {
            if (headingError > -327680 && headingError < 327680) {
                this.steerFixed -= headingError >> 1;
                this.headingFixed = this.steerFixed;
            } else if (headingError > -3145728 && headingError < 3145728) {
                this.steerFixed -= headingError >> 2;
                this.headingFixed += headingError >> 2;
            } else if (headingError < 0) {
                this.steerFixed += 1048576;
                this.headingFixed -= 1048576;
            } else {
                this.steerFixed -= 1048576;
                this.headingFixed += 1048576;
            }
        }

        // Only a car in state 0 changes state here, so entering state 1 resets elapsed once.
        this.height = this.terrain.heightAt(this.posX, this.posY, true);
        // The -15 test also applies when collisionThreshold is below 15.
        if (this.height < -collisionThreshold || this.height < -15) {
            if (this.state == 0) {
                if (this.mode == 0) {
                    this.state = 10;
                } else {
                    this.state = 1;
                    this.elapsed = 0;
                }
            }
        } else if (this.mode == 0) {
            // Mode 0 returns to state 0 as soon as the ground is back above the threshold; other
            // modes stay in state 1 until setPosition clears it.
            this.state = 0;
        }

        this.height += pitchOffset;
        this.headingDeg = this.headingFixed >> 16;
        this.headingDeg %= 360;
        if (this.headingDeg < 0) {
            this.headingDeg += 360;
        }

        // sampleWheels may also cap speed in mode 0, after this frame's movement.
        this.sampleWheels(this.steerFixed >> 16);
        int tiltRate = 40;
        int maxTilt = 50;
        // Tilt moves toward the height difference between the wheels near heading and heading+180
        // by at most 40 per 1024 ms; a 100 ms frame allows 40*100>>10 = 3, and a zero delta leaves
        // it unchanged.
        int tiltError = this.wheelHeights[1] - this.wheelHeights[3] - this.tilt;
        int tiltStep = tiltRate * this.frameDelta >> 10;
        if (tiltError > tiltStep) {
            this.tilt += tiltStep;
        } else if (tiltError > -tiltStep) {
            this.tilt += tiltError;
        } else {
            this.tilt -= tiltStep;
        }

        if (this.tilt > maxTilt) {
            this.tilt = maxTilt;
        }

        if (this.tilt < -maxTilt) {
            this.tilt = -maxTilt;
        }

        this.world.raceState.update(this.posX, this.posY, this.headingDeg, this.state, this.frameDelta);
        this.world.hud.updateNeedle(this.speed, this.frameDelta);
    }

    /**
     * Computes only a candidate: velocity from frameSpeed times the table cosine and sine at the
     * whole-degree angle, shifted down 10 bits, then a move of velocity times dt shifted down 2. Y
     * is subtracted, matching the negated dirY table, and fixedX/fixedY stay untouched.
     */
    public void setHeading(int angle, int dt) {
        this.velX = this.frameSpeed * MathTables.cos(angle >> 16) >> 10;
        this.velY = this.frameSpeed * MathTables.sin(angle >> 16) >> 10;
        this.nextX = this.fixedX + (this.velX * dt >> 2);
        this.nextY = this.fixedY - (this.velY * dt >> 2);
        this.angleFixed = angle;
    }

    /**
     * Cancels the step. Reversing stops dead; moving forward becomes speed*brakeFactor/maxSpeed,
     * so preset 0 at full speed 24576 turns into -2048, and a brakeFactor of 0 just stops the car.
     */
    public void resetNextPosition() {
        this.nextX = this.fixedX;
        this.nextY = this.fixedY;
        this.angleFixed = this.steerFixed;
        if (this.speed < 0) {
            this.speed = 0;
        } else {
            this.speed = this.brakeFactor * this.speed / this.maxSpeed;
        }

    }

    /**
     * Sample terrain under the four wheels.
     */
    public void sampleWheels(int heading) {
        // The first sample is the direction about 90 degrees below the heading, matching
        // probeCollision: heading 90 gives (90-75)/30 = 0. The correction below keeps negative
        // headings in range.
        int index = (heading - 75) / 30 % this.sampleCount;
        if (index < 0) {
            index += this.sampleCount;
        }

        for (int wheel = 0; wheel < 4; ++wheel) {
            // The shift applies to the sum, giving the integer cell radius units out along the
            // direction.
            int sampleX = this.fixedX + this.dirX[index] >> 16;
            int sampleY = this.fixedY + this.dirY[index] >> 16;
            this.wheelHeights[wheel] = this.terrain.heightAt(sampleX, sampleY, true);
            index += this.sampleCount >> 2;
            if (index >= this.sampleCount) {
                index -= this.sampleCount;
            }
        }

        // In mode 0 a car whose centre is below -15 is capped at three quarters of maxSpeed.
        if (this.mode == 0 && this.speed > this.maxSpeed * 3 >> 2 && this.terrain.heightAt(this.fixedX >> 16, this.fixedY >> 16, true) < -15) {
            this.speed = this.maxSpeed * 3 >> 2;
        }

    }

    /**
     * Probe the half circle ahead of the car for terrain above the threshold,
     * recording the first and last blocked angles, and slow the car near a tile feature.
     */
    public void probeCollision(int x, int y, int threshold, int heading) {
        this.hitAngleA = -1;
        this.hitAngleB = -1;
        // On a negative speed the start moves half the table round, so the half circle behind the
        // car is probed; this tests speed, not frameSpeed.
        int start = (heading - 75) / 30;
        if (this.speed < 0) {
            start += this.sampleCount >> 1;
        }

        int index = start % this.sampleCount;
        if (index < 0) {
            index += this.sampleCount;
        }

        // sampleCount/2+1 samples, seven with 12 directions, cover 0 to 180 degrees inclusive.
        for (int step = 0; step <= this.sampleCount >> 1; ++index) {
            if (index == this.sampleCount) {
                index = 0;
            }

            int sampleX = x + this.dirX[index] >> 16;
            int sampleY = y + this.dirY[index] >> 16;
            if (this.terrain.heightAt(sampleX, sampleY, true) - threshold > 0) {
                if (this.hitAngleA == -1) {
                    this.hitAngleA = step * 30;
                } else {
                    this.hitAngleB = step * 30;
                }
            }

            ++step;
        }

        // Tile column plus row times width, masked by sizeMask; the low four bits of its shade
        // flags select a feature, 0 meaning none.
        int tile = (x >> 21) + (y >> 21) * this.terrain.width & this.terrain.sizeMask;
        int feature = this.terrain.shadeFlags[tile] & 15;
        if (feature > 0) {
            // Offset from the feature's point in tile-local units; within a squared distance of
            // hitDistSq, speed is capped at three eighths of maxSpeed.
            int dx = this.terrain.propX[feature] - (x >> 16 & this.terrain.tileMask);
            int dy = this.terrain.propY[feature] - (y >> 16 & this.terrain.tileMask);
            if (dx * dx + dy * dy <= this.hitDistSq && this.speed > this.maxSpeed * 3 >> 3) {
                this.speed = this.maxSpeed * 3 >> 3;
            }
        }

    }

    /**
     * Builds directions 30 degrees apart at radius 393216, 6 units in 16.16, with Y negated to
     * match setHeading. The loop fills 12 entries whatever sampleCount holds.
     */
    public void initDirections() {
        this.sampleCount = 12;
        this.dirX = new int[this.sampleCount];
        this.dirY = new int[this.sampleCount];
        this.radius = 393216;
        this.hitDistSq = 160;
        int angle = 0;

        for (int i = 0; i < 12; angle += 30) {
            this.dirX[i] = this.radius * MathTables.cos(angle) >> 10;
            this.dirY[i] = -this.radius * MathTables.sin(angle) >> 10;
            ++i;
        }

    }

    /**
     * Field order must match load exactly; state is one byte, the rest are ints. Tilt, timing and
     * preset values are not written.
     */
    public void save(DataOutputStream out) throws Exception {
        out.writeInt(this.fixedX);
        out.writeInt(this.fixedY);
        out.writeInt(this.height);
        out.writeInt(this.headingFixed);
        out.writeInt(this.steerFixed);
        out.writeInt(this.airTime);
        out.writeInt(this.speed);
        out.writeInt(this.drift);
        out.writeByte(this.state);
        out.writeInt(this.elapsed);
    }

    public void load(DataInputStream in) throws Exception {
        this.fixedX = in.readInt();
        this.fixedY = in.readInt();
        // Integer positions and headingDeg are rebuilt from the loaded fixed values instead of
        // being stored.
        this.posX = this.fixedX >> 16;
        this.posY = this.fixedY >> 16;
        this.height = in.readInt();
        this.headingFixed = in.readInt();
        this.headingDeg = this.headingFixed >> 16;
        this.steerFixed = in.readInt();
        this.airTime = in.readInt();
        this.speed = in.readInt();
        this.drift = in.readInt();
        this.state = in.readByte();
        this.elapsed = in.readInt();
    }
}
