// Stand-in for the flight simulator (a host program that cannot be had here). A small server on
// 127.0.0.1 for the client library stand-in valrarel.simconnect, with the same line protocol: it
// holds the user aircraft, streams it each frame to the clients that asked, moves it when a client
// sets it, creates simulated objects whose title is a title= line of a sim.cfg under the simulator
// folder and removes them, and fires the events typed on its console (type "help").
// Start: java -cp stubs/target/classes standin.SimulatorStandIn PORT [SIMULATOR_DIR [SCREENSHOTS_DIR]]
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class SimulatorStandIn {
    /** The simulation variables served, and where each is kept in SimObject.v (ground is at 0 m). */
    private static final String[] VARS = { "PLANE LATITUDE", "PLANE LONGITUDE", "PLANE ALTITUDE",
            "PLANE ALT ABOVE GROUND", "PLANE PITCH DEGREES", "PLANE BANK DEGREES", "PLANE HEADING DEGREES TRUE" };
    /**
     * Both altitude variables map to slot 2, so height above ground always equals altitude, which
     * a simulator with terrain would not give. A SET through either variable changes that one
     * value.
     */
    private static final int[] SLOT = { 0, 1, 2, 2, 3, 4, 5 };

    private static class SimObject {
        final String title;
        final Client owner;
        /** latitude, longitude, altitude (m), pitch, bank, heading; angles in radians */
        final double[] v = new double[6];
        boolean slew;

        SimObject(String title, Client owner) {
            this.title = title;
            this.owner = owner;
        }
    }

    private final ServerSocket server;
    private final File simDir, screensDir;
    private final PrintStream console;
    private final List<Client> clients = new ArrayList<Client>();
    private final Map<Integer, SimObject> objects = new TreeMap<Integer, SimObject>();
    private final SimObject user = new SimObject("user aircraft", null);
    private int nextObjectId = 1;
    private volatile boolean running = true;

    public SimulatorStandIn(int port, File simDir, File screensDir, PrintStream console) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.simDir = simDir;
        this.screensDir = screensDir;
        if (screensDir != null) screensDir.mkdirs();
        this.console = console;
        objects.put(0, user);
        // The aircraft starts on the ground about 300 m north-east of the map's start (0, 0), heading north-east.
        user.v[0] = user.v[1] = Math.toRadians(0.002);
        user.v[5] = Math.toRadians(45);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts accepting clients and sending frames (20 a second). */
    public void start() {
        daemon(new Runnable() {
            public void run() {
                try {
                    while (running) {
                        Client c = new Client(server.accept());
                        synchronized (SimulatorStandIn.this) {
                            clients.add(c);
                        }
                        daemon(c);
                    }
                } catch (IOException e) {
                    // server socket closed
                }
            }
        });
        // Each frame resends the stored values of every request unchanged. Nothing moves the
        // aircraft between frames, so its values change only by SET or by the console commands
        // pos, alt and hdg.
        daemon(new Runnable() {
            public void run() {
                while (running) {
                    synchronized (SimulatorStandIn.this) {
                        for (Client c : clients) c.sendFrame();
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        console.println("Simulator stand-in listening on 127.0.0.1:" + getPort());
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Sends quit to every client and stops. */
    public synchronized void stop() {
        running = false;
        for (Client c : new ArrayList<Client>(clients)) {
            c.send("QUIT");
            c.close();
        }
        try {
            server.close();
        } catch (IOException e) {
        }
        console.println("Simulator stopped");
    }

    /** Runs one console command. */
    public synchronized void command(String line) {
        String[] a = line.trim().split("\\s+");
        String cmd = a[0].toLowerCase();
        try {
            if (cmd.equals("pos")) {
                user.v[0] = Math.toRadians(Double.parseDouble(a[1]));
                user.v[1] = Math.toRadians(Double.parseDouble(a[2]));
            } else if (cmd.equals("alt")) {
                user.v[2] = Double.parseDouble(a[1]);
            } else if (cmd.equals("hdg")) {
                user.v[5] = Math.toRadians(Double.parseDouble(a[1]));
            } else if (cmd.equals("sim")) {
                fireSystemEvent("Sim");
            } else if (cmd.equals("key")) {
                fireKey(a[1]);
            } else if (cmd.equals("shot")) {
                screenshot();
                fireSimEvent("CAPTURE_SCREENSHOT");
            } else if (cmd.equals("objects")) {
                for (Map.Entry<Integer, SimObject> e : objects.entrySet())
                    console.println("#" + e.getKey() + " " + describe(e.getValue()));
            } else if (cmd.equals("where")) {
                console.println(describe(user));
            } else if (cmd.equals("quit")) {
                stop();
            } else if (cmd.length() > 0) {
                console.println("Commands: pos LAT LON (degrees) | alt METRES | hdg DEGREES | where | sim (sim start)"
                        + " | key KEY (e.g. key o) | shot (screenshot key) | objects | quit");
            }
        } catch (RuntimeException e) {
            console.println("? " + line + " (type help)");
        }
    }

    private static String describe(SimObject o) {
        return String.format(Locale.ROOT, "%s lat %.6f lon %.6f alt %.1f m hdg %.1f%s", o.title, Math.toDegrees(o.v[0]),
                Math.toDegrees(o.v[1]), o.v[2], Math.toDegrees(o.v[5]), o.slew ? " slew" : "");
    }

    private void fireSystemEvent(String name) {
        for (Client c : clients)
            for (Map.Entry<String, String> e : c.systemEvents.entrySet())
                if (e.getValue().equalsIgnoreCase(name)) c.send("EVENT", -1, e.getKey(), 1);
    }

    private void fireKey(String key) {
        for (Client c : clients)
            for (String[] in : c.inputs)
                if (in[1].equalsIgnoreCase(key) && c.inputGroupsOn.contains(in[0])) c.send("EVENT", in[0], in[2], 0);
    }

    /** A sim event reaches the client events mapped to it that are in a notification group. */
    private void fireSimEvent(String name) {
        for (Client c : clients)
            for (Map.Entry<String, String> e : c.clientEvents.entrySet())
                if (e.getValue().equalsIgnoreCase(name) && c.groups.containsKey(e.getKey()))
                    c.send("EVENT", c.groups.get(e.getKey()), e.getKey(), 0);
    }

    private void screenshot() {
        if (screensDir == null) return;
        // The picture is a fixed 640x480 image, a sky-coloured top half over a green bottom half,
        // not a view of the scene.
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(120, 170, 230));
        g.fillRect(0, 0, 640, 240);
        g.setColor(new Color(90, 140, 60));
        g.fillRect(0, 240, 640, 240);
        g.dispose();
        File f = new File(screensDir, "screenshot-" + System.currentTimeMillis() + ".png");
        try {
            ImageIO.write(img, "png", f);
            console.println("Screenshot " + f);
        } catch (IOException e) {
            console.println("Cannot write " + f + ": " + e);
        }
    }

    /** The titles of the sim.cfg files under the simulator folder, in lower case. */
    private Set<String> titles() {
        Set<String> titles = new HashSet<String>();
        if (simDir != null) collectTitles(simDir, titles);
        return titles;
    }

    private static void collectTitles(File dir, Set<String> titles) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collectTitles(f, titles);
            } else if (f.getName().equalsIgnoreCase("sim.cfg")) {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
                    String line;
                    while ((line = r.readLine()) != null) {
                        line = line.trim().toLowerCase();
                        if (line.startsWith("title=")) titles.add(line.substring(6).trim());
                    }
                    r.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void removeObject(int id) {
        console.println("Removed #" + id + " " + objects.remove(id).title);
        for (Client c : clients)
            for (Map.Entry<String, String> e : c.systemEvents.entrySet())
                if (e.getValue().equalsIgnoreCase("ObjectRemoved")) c.send("EVENTOBJ", e.getKey(), id);
    }

    /** Factor from the kept unit (radians, metres) to the asked one, or NaN for a unit the variable has not. */
    private static double unitFactor(int slot, String unit) {
        // Only metres and feet are known for altitude, and radians and degrees for angles. Any
        // other unit name gives NaN, which DEF answers with NAME_UNRECOGNIZED, though a simulator
        // knows many more units. For example, 100 m asked in feet is sent as about 328.08.
        unit = unit.toLowerCase();
        if (slot == 2) {
            if (unit.equals("meter") || unit.equals("meters")) return 1;
            if (unit.equals("feet") || unit.equals("foot")) return 1 / 0.3048;
        } else {
            if (unit.equals("radians")) return 1;
            if (unit.equals("degrees")) return 180 / Math.PI;
        }
        return Double.NaN;
    }

    /** One connected client program and what it asked for. Ids are kept as the client sent them. */
    private class Client implements Runnable {
        final Socket socket;
        final Writer out;
        int packets;
        /** define id -> {slot, unit factor} per variable */
        final Map<String, List<double[]>> defs = new HashMap<String, List<double[]>>();
        /** {request id, define id, object id} */
        final List<String[]> requests = new ArrayList<String[]>();
        /** event id -> system event name / sim event name */
        final Map<String, String> systemEvents = new HashMap<String, String>();
        final Map<String, String> clientEvents = new HashMap<String, String>();
        /** {input group, key, event} */
        final List<String[]> inputs = new ArrayList<String[]>();
        final Set<String> inputGroupsOn = new HashSet<String>();
        /** event id -> notification group */
        final Map<String, String> groups = new HashMap<String, String>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (SimulatorStandIn.this) {
                        handle(line.split("\t", -1), ++packets);
                    }
                }
            } catch (IOException e) {
                // connection gone
            }
            close();
            synchronized (SimulatorStandIn.this) {
                if (!clients.remove(this)) return;
                for (Integer id : new ArrayList<Integer>(objects.keySet()))
                    if (objects.get(id).owner == this) removeObject(id);
                console.println("Client disconnected");
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        synchronized void send(Object... fields) {
            StringBuilder sb = new StringBuilder();
            for (Object f : fields) {
                if (sb.length() > 0) sb.append('\t');
                sb.append(f);
            }
            try {
                out.write(sb.append('\n').toString());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void sendFrame() {
            for (String[] r : requests) sendData(r);
        }

        void sendData(String[] r) {
            SimObject o = objects.get(Integer.valueOf(r[2]));
            List<double[]> def = defs.get(r[1]);
            if (o == null || def == null) return;
            Object[] f = new Object[def.size() + 4];
            f[0] = "DATA";
            System.arraycopy(r, 0, f, 1, 3);
            for (int i = 0; i < def.size(); i++) f[i + 4] = o.v[(int) def.get(i)[0]] * def.get(i)[1];
            send(f);
        }

        void exception(String name, int packet, int index) {
            send("EXCEPTION", name, packet, index);
        }

        void handle(String[] p, int packet) {
            String cmd = p[0];
            if (cmd.equals("OPEN")) {
                console.println("Client " + p[1] + " connected");
                send("OPEN", "Simulator stand-in", 1, 0, 1, 0, 1, 0, 1, 0);
            } else if (cmd.equals("DEF")) {
                int var = -1;
                for (int i = 0; i < VARS.length; i++) if (VARS[i].equalsIgnoreCase(p[2])) var = i;
                if (var < 0) {
                    exception("NAME_UNRECOGNIZED", packet, 2);
                    return;
                }
                double factor = unitFactor(SLOT[var], p[3]);
                if (Double.isNaN(factor)) {
                    exception("NAME_UNRECOGNIZED", packet, 3);
                    return;
                }
                if (!defs.containsKey(p[1])) defs.put(p[1], new ArrayList<double[]>());
                defs.get(p[1]).add(new double[] { SLOT[var], factor });
            } else if (cmd.equals("REQ")) {
                if (!defs.containsKey(p[2])) {
                    exception("UNRECOGNIZED_ID", packet, 2);
                    return;
                }
                requests.add(new String[] { p[1], p[2], p[3] });
            } else if (cmd.equals("SET")) {
                List<double[]> def = defs.get(p[1]);
                SimObject o = objects.get(Integer.valueOf(p[2]));
                if (def == null || o == null) {
                    exception("UNRECOGNIZED_ID", packet, def == null ? 1 : 2);
                } else if (def.size() != p.length - 3) {
                    exception("DATA_ERROR", packet, 3);
                } else {
                    for (int i = 0; i < def.size(); i++)
                        o.v[(int) def.get(i)[0]] = Double.parseDouble(p[i + 3]) / def.get(i)[1];
                }
            } else if (cmd.equals("SUBSCRIBE")) {
                systemEvents.put(p[1], p[2]);
            } else if (cmd.equals("MAPEVENT")) {
                clientEvents.put(p[1], p[2]);
            } else if (cmd.equals("MAPINPUT")) {
                inputs.add(new String[] { p[1], p[2], p[3] });
            } else if (cmd.equals("INPUTSTATE")) {
                if (Boolean.parseBoolean(p[2])) inputGroupsOn.add(p[1]);
                else inputGroupsOn.remove(p[1]);
            } else if (cmd.equals("ADDTOGROUP")) {
                groups.put(p[2], p[1]);
            } else if (cmd.equals("TRANSMIT")) {
                // Of the transmitted events, only those mapped to SLEW_ON and SLEW_OFF do
                // anything, and they only set the slew flag that describe prints. The object does
                // not move differently, and other events are dropped without an answer.
                SimObject o = objects.get(Integer.valueOf(p[1]));
                String name = clientEvents.get(p[2]);
                if (o == null) exception("UNRECOGNIZED_ID", packet, 1);
                else if ("SLEW_ON".equalsIgnoreCase(name)) o.slew = true;
                else if ("SLEW_OFF".equalsIgnoreCase(name)) o.slew = false;
            } else if (cmd.equals("CREATE")) {
                // Creation needs only a title= match in some sim.cfg, compared trimmed and in
                // lower case. No model is read, and the folder tree is scanned again on every
                // CREATE.
                if (!titles().contains(p[2].trim().toLowerCase())) {
                    console.println("No sim.cfg title " + p[2]);
                    exception("CREATE_OBJECT_FAILED", packet, 1);
                    return;
                }
                SimObject o = new SimObject(p[2], this);
                o.v[0] = Math.toRadians(Double.parseDouble(p[3]));
                o.v[1] = Math.toRadians(Double.parseDouble(p[4]));
                // When field 9 is true, the object is put at 0 m, the ground here. Otherwise field
                // 5 is read as feet and kept in metres, so 1000 ft becomes 304.8 m.
                o.v[2] = Boolean.parseBoolean(p[9]) ? 0 : Double.parseDouble(p[5]) * 0.3048;
                o.v[3] = Math.toRadians(Double.parseDouble(p[6]));
                o.v[4] = Math.toRadians(Double.parseDouble(p[7]));
                o.v[5] = Math.toRadians(Double.parseDouble(p[8]));
                int id = nextObjectId++;
                objects.put(id, o);
                console.println("Created #" + id + " " + o.title);
                send("ASSIGNED", p[1], id);
            } else if (cmd.equals("REMOVE")) {
                int id = Integer.parseInt(p[1]);
                if (id == 0 || !objects.containsKey(id)) exception("UNRECOGNIZED_ID", packet, 1);
                else removeObject(id);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: SimulatorStandIn PORT [SIMULATOR_DIR [SCREENSHOTS_DIR]]");
            System.exit(1);
        }
        SimulatorStandIn sim = new SimulatorStandIn(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1])
                : null, args.length > 2 ? new File(args[2]) : null, System.out);
        sim.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (sim.isRunning() && (line = in.readLine()) != null)
            sim.command(line);
        // Without a console (standard input closed) it serves until killed.
        while (sim.isRunning())
            Thread.sleep(500);
    }
}
