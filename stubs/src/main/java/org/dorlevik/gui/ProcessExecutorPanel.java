// Stand-in for the maker's utility library (org.dorlevik): runs a process and shows its output as it comes; fires "EXITED" with the exit code.
package org.dorlevik.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ProcessExecutorPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final JTextArea output = new JTextArea(20, 70);
    private Process process;

    public ProcessExecutorPanel() {
        super(new BorderLayout());
        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(output), BorderLayout.CENTER);
    }

    /**
     * Starts cmd (env as for Runtime.exec, null to inherit) in dir. Its output and error streams are
     * shown as they come; when it ends, "EXITED" is fired on the event thread with the exit code
     * (-1 when it could not be started).
     */
    public void execute(String[] cmd, String[] env, File dir) {
        append("> " + String.join(" ", cmd) + "\n");
        final Process p;
        try {
            p = Runtime.getRuntime().exec(cmd, env, dir);
        } catch (IOException e) {
            append(e + "\n");
            exited(-1);
            return;
        }
        synchronized (this) {
            process = p;
        }
        final Thread out = pump(p.getInputStream());
        final Thread err = pump(p.getErrorStream());
        new Thread(new Runnable() {
            public void run() {
                int code;
                try {
                    code = p.waitFor();
                    // A child the process left running may hold the streams open: don't wait for it.
                    out.join(2000);
                    err.join(2000);
                } catch (InterruptedException e) {
                    code = -1;
                }
                exited(code);
            }
        }, "ProcessExecutorPanel").start();
    }

    /** Kills the running process, if any. */
    public synchronized void destroy() {
        if (process != null)
            process.destroy();
    }

    private Thread pump(final InputStream in) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                char[] buf = new char[1024];
                try (Reader r = new InputStreamReader(in)) {
                    int n;
                    while ((n = r.read(buf)) > 0) {
                        append(new String(buf, 0, n));
                    }
                } catch (IOException e) {
                    append(e + "\n");
                }
            }
        }, "ProcessExecutorPanel output");
        t.start();
        return t;
    }

    private void append(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                output.append(text);
                output.setCaretPosition(output.getDocument().getLength());
            }
        });
    }

    private void exited(final int code) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                append("\n[" + code + "]\n");
                firePropertyChange("EXITED", null, Integer.valueOf(code));
            }
        });
    }
}
