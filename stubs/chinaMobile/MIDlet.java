/*
 * Stand-in for the handset SDK's MIDlet base class, which can't be had: a plain
 * javax.microedition.midlet.MIDlet with nothing of its own. GameMidlet uses only what it inherits.
 */
package chinaMobile;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet
{
}
