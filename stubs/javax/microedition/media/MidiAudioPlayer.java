/*
 * Stand-in for MicroEmulator 2.0.4's MIDI player, the class that its Manager.createPlayer builds
 * for "audio/midi". The host's own player closes itself at the end of the media, so a player that
 * has played once throws IllegalStateException on its next start or stop. This one keeps
 * JSR-135's states over javax.sound.midi: start and stop move between PREFETCHED and STARTED, and
 * at the end of the media it plays the next loop, or rewinds, goes back to PREFETCHED and tells its
 * listeners END_OF_MEDIA. It goes on the classpath ahead of MicroEmulator, never into the game.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

class MidiAudioPlayer implements Player, VolumeControl, MetaEventListener {

    private static final int END_OF_TRACK = 47;
    private static final int CHANNEL_VOLUME = 7;

    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;
    private boolean muted;
    private final Vector listeners = new Vector();

    MidiAudioPlayer() {
    }

    /**
     * Reads the sequence and opens a sequencer that plays it on a synthesizer of its own. False
     * when the media or the sound device can't be had; realize then fails.
     */
    boolean open(InputStream stream, String type) {
        try {
            synthesizer = MidiSystem.getSynthesizer();
            synthesizer.open();
            sequencer = MidiSystem.getSequencer(false);
            sequencer.open();
            sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
            sequencer.setSequence(MidiSystem.getSequence(stream));
            sequencer.addMetaEventListener(this);
            return true;
        } catch (Exception e) {
            close();
            return false;
        }
    }

    public void realize() throws MediaException {
        if (state == CLOSED) {
            throw new MediaException("no MIDI device");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            sequencer.setLoopCount(loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
            sequencer.start();
            state = STARTED;
        }
    }

    public void stop() {
        if (state == STARTED) {
            sequencer.stop();
            state = PREFETCHED;
        }
    }

    /** The sequencer has played its last loop: rewind and tell the listeners. */
    public void meta(MetaMessage message) {
        if (message.getType() != END_OF_TRACK || state != STARTED) {
            return;
        }
        sequencer.setTickPosition(0);
        state = PREFETCHED;
        // The event data is always 0 here. JSR-135 gives the media time at which the end was
        // reached.
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(0));
        }
    }

    public void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (sequencer != null) {
            sequencer.close();
        }
        if (synthesizer != null) {
            synthesizer.close();
        }
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        sequencer.setMicrosecondPosition(now);
        return sequencer.getMicrosecondPosition();
    }

    public long getMediaTime() {
        return sequencer == null ? TIME_UNKNOWN : sequencer.getMicrosecondPosition();
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return sequencer == null ? TIME_UNKNOWN : sequencer.getMicrosecondLength();
    }

    public String getContentType() {
        return "audio/midi";
    }

    /**
     * This stub stores any count. JSR-135 throws IllegalArgumentException for a count of 0, and
     * IllegalStateException while STARTED or CLOSED.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control getControl(String type) {
        return "VolumeControl".equals(type) || VolumeControl.class.getName().equals(type) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /** Sets every channel's volume on the synthesizer: 0..100 maps to MIDI's 0..127. */
    public int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        MidiChannel[] channels = synthesizer.getChannels();
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                channels[i].controlChange(CHANNEL_VOLUME, muted ? 0 : level * 127 / 100);
            }
        }
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
        setLevel(level);
    }

    public boolean isMuted() {
        return muted;
    }
}
