// Stand-in for the maker's utility library (org.dorlevik): a modal progress dialog whose doWork() runs on its own thread.
package org.dorlevik.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class ProgressDialogTask {
    protected JProgressBar progressBar = new JProgressBar();
    private final JDialog dialog;
    private final JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
    private final JLabel messageLabel = new JLabel(" ");
    private final JTextArea details = new JTextArea(8, 50);
    private final JButton button = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    private final Thread thread;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private boolean interruptPossible = true;
    private boolean running = true;

    public ProgressDialogTask(Frame owner) {
        dialog = new JDialog(owner, true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressBar.setIndeterminate(true);
        details.setEditable(false);
        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        messageLabel.setAlignmentX(0f);
        progressBar.setAlignmentX(0f);
        JScrollPane sp = new JScrollPane(details);
        sp.setAlignmentX(0f);
        center.add(messageLabel);
        center.add(Box.createVerticalStrut(5));
        center.add(progressBar);
        center.add(Box.createVerticalStrut(5));
        center.add(sp);
        JPanel south = new JPanel();
        south.add(button);
        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        iconLabel.setVerticalAlignment(JLabel.TOP);
        content.add(iconLabel, BorderLayout.WEST);
        content.add(center, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        thread = new Thread(new Runnable() {
            public void run() {
                boolean ok;
                try {
                    ok = doWork();
                } catch (Throwable t) {
                    setError(String.valueOf(t), null, t);
                    ok = false;
                }
                final boolean result = ok;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        done(result);
                    }
                });
            }
        }, "ProgressDialogTask");
    }

    /** The work, run on the task's thread. Returning true closes the dialog; false leaves it open to be read. */
    public abstract boolean doWork();

    /** Called on the event thread after doWork() returned true and the dialog closed. */
    public void finishedOK() {
    }

    /** Called on the event thread after doWork() returned false (or threw); the dialog stays open. */
    public void finishedError() {
    }

    /** Shows the dialog and runs doWork(); on the event thread this returns once the dialog is closed. */
    public void start() {
        onEDT(new Runnable() {
            public void run() {
                dialog.pack();
                dialog.setLocationRelativeTo(dialog.getOwner());
                // The work starts once the dialog is up, so that it does not race the showing.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        thread.start();
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    private void done(boolean ok) {
        running = false;
        progressBar.setIndeterminate(false);
        if (ok) {
            dialog.dispose();
            finishedOK();
        } else {
            button.setText(UIManager.getString("OptionPane.okButtonText"));
            button.setEnabled(true);
            finishedError();
        }
    }

    /** The button or the window's close box: cancels while running (if allowed), closes afterwards. */
    private void close() {
        if (!running) {
            dialog.dispose();
        } else if (interruptPossible) {
            button.setEnabled(false);
            thread.interrupt();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /** Whether the user may cancel, which interrupts the task's thread. */
    public void setInterruptPossible(boolean interruptPossible) {
        this.interruptPossible = interruptPossible;
        button.setEnabled(interruptPossible);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setMessage(final String message) {
        onEDT(new Runnable() {
            public void run() {
                messageLabel.setText(message);
            }
        });
    }

    /** The message is a MessageFormat pattern filled with args. */
    public void setMessage(String pattern, Object[] args) {
        setMessage(MessageFormat.format(pattern, args));
    }

    /** Adds a line, a MessageFormat pattern filled with args, to the details. */
    public void appendDetails(String pattern, Object[] args) {
        appendLine(MessageFormat.format(pattern, args));
    }

    /** Adds an error to the details: its message, its details and the exception, each when not null. */
    public void appendError(String message, String errorDetails, Throwable t) {
        setIcon("OptionPane.errorIcon");
        appendLine(message);
        if (errorDetails != null)
            appendLine("    " + errorDetails);
        if (t != null)
            appendLine("    " + t);
    }

    /** Shows the message as the task's error and adds the details and the exception to the details. */
    public void setError(String message, String errorDetails, Throwable t) {
        setMessage(message);
        appendError(message, errorDetails, t);
    }

    public void setWarningIcon() {
        setIcon("OptionPane.warningIcon");
    }

    private void setIcon(final String key) {
        onEDT(new Runnable() {
            public void run() {
                iconLabel.setIcon(UIManager.getIcon(key));
            }
        });
    }

    private void appendLine(final String line) {
        onEDT(new Runnable() {
            public void run() {
                details.append(line + "\n");
            }
        });
    }

    private static void onEDT(Runnable r) {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    protected void firePropertyChange(String name, boolean oldValue, boolean newValue) {
        pcs.firePropertyChange(name, oldValue, newValue);
    }
}
