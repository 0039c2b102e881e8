/*
 * Holds frame-timing state for an options holder: the last frame time, a lock object, and a target
 * rate that starts at 60 frames per second.
 */
package app.hits;

import app.options.DefaultOptionsHolder;
import app.options.OptionsHolder;

public final class FrameClock {
    public final OptionsHolder owner;
    public long lastFrame;
    public final Object lock;
    public double framesPerSecond;

    public FrameClock(final DefaultOptionsHolder owner) {
        this.lock = new Object();
        this.framesPerSecond = 60.0;
        this.owner = owner;
    }
}
