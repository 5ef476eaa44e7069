/*
 * Stand-in for the remote browser machines that com.evrirex.snapshot.Snapshot asks for screenshots
 * on TCP port 9099 (the real ones cannot be had here). It listens on loopback only, reads each
 * SnapshotFile request and answers it with one blank PNG, at the requested resolution, for the
 * requested browser.
 *
 * Run from the project root, after the build (the jar holds SnapshotFile):
 *   java -cp target/evrirex-1.0.jar stubs/SnapshotBrowserStub.java &
 * then point Snapshot at it with stubs/snapshot.props (every host localhost):
 *   mkdir -p OUT/images
 *   java -cp "target/evrirex-1.0.jar:target/lib/*" com.evrirex.snapshot.Snapshot -props stubs/snapshot.props -dir OUT -url URL -browser All
 */
import com.evrirex.snapshot.SnapshotFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

public class SnapshotBrowserStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9099;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Snapshot browser stub listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket socket = server.accept()) {
                    ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
                    SnapshotFile ssf = (SnapshotFile) ois.readObject();
                    System.out.println(ssf.theBrowser + " " + ssf.resolution + " " + ssf.theUrl);
                    ssf.theFile = null;
                    ssf.snapshots.add(blankPng(ssf.resolution));
                    ssf.snapshotTypes.add(".png");
                    ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    oos.writeObject(ssf);
                    oos.flush();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** A white image of the resolution "WIDTHxHEIGHT", or 1024x768 for any other value */
    private static byte[] blankPng(String resolution) throws IOException {
        int width = 1024;
        int height = 768;
        if (resolution != null && resolution.matches("\\d+x\\d+")) {
            width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
            height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
