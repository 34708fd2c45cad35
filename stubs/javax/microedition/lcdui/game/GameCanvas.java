/*
 * Stand-in for MicroEmulator 2.0.4's GameCanvas. The host's flushGraphics is only repaint() and
 * serviceRepaints(), so the display shows what the canvas's own paint draws and never the
 * off-screen buffer; the game draws its paused, exit-prompt, game-over and you-won images on that
 * buffer while its paint draws nothing. Here flushGraphics has the host paint the buffer in place
 * of the canvas, through a DisplayAccess that wraps the host's own, and returns once it is shown.
 * This one holds only the members the game and the host call; the game reads no key states, so
 * the key access records none. It goes on the classpath ahead of MicroEmulator, never into the
 * game.
 */
package javax.microedition.lcdui.game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public abstract class GameCanvas extends Canvas {

    private Image buffer;
    private volatile boolean flushing;

    protected GameCanvas(final boolean suppressKeyEvents) {
        MIDletBridge.registerGameCanvasKeyAccess(this, new GameCanvasKeyAccess() {
            public boolean suppressedKeyEvents(GameCanvas canvas) {
                return suppressKeyEvents;
            }

            // Presses are dropped here. MIDP's GameCanvas latches them for getKeyStates, which
            // this stub lacks.
            public void recordKeyPressed(GameCanvas canvas, int gameAction) {
            }

            public void recordKeyReleased(GameCanvas canvas, int gameAction) {
            }

            public void setActualKeyState(GameCanvas canvas, int keyState) {
            }

            /** The host calls this when full-screen mode changes the canvas's size. */
            public void initBuffer() {
                buffer = Image.createImage(getWidth(), getHeight());
            }
        });
        buffer = Image.createImage(getWidth(), getHeight());
    }

    protected Graphics getGraphics() {
        return buffer.getGraphics();
    }

    public void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Shows the off-screen buffer, if this canvas is shown, and returns once it is on the display. */
    public void flushGraphics() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (!Proxy.isProxyClass(access.getDisplayAccess().getClass())) {
            access.setDisplayAccess(showingBuffer(access.getDisplayAccess()));
        }
        flushing = true;
        repaint();
        serviceRepaints();
        flushing = false;
    }

    /** The host's display access, but while a flush runs it paints this canvas's buffer instead. */
    private DisplayAccess showingBuffer(final DisplayAccess host) {
        return (DisplayAccess) Proxy.newProxyInstance(DisplayAccess.class.getClassLoader(),
                new Class[] {DisplayAccess.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (flushing && isShown() && method.getName().equals("paint")) {
                            ((Graphics) args[0]).drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                            return null;
                        }
                        try {
                            return method.invoke(host, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }
}
