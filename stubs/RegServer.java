// Stand-in for the registration and download server www.regserver.example, which can't be had here
// (stubs/hosts points the name at this machine). Run from the project root: java stubs/RegServer.java
// - port 23: reads each registration request line (as MainActivity.AutoReg writes it) and always
//   refuses it, with error code 3 (the serial does not exist); no licence is ever given.
// - port 80: answers GET /download/<course>.zip with the folder stubs/download/<course>/ zipped,
//   each folder's entry before its files.
// Ports 23 and 80 need root. It prints "ready" once both ports listen.
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RegServer {
    interface Handler {
        void handle(Socket socket) throws IOException;
    }

    public static void main(String[] args) throws Exception {
        ServerSocket reg = new ServerSocket(23);
        ServerSocket http = new ServerSocket(80);
        new Thread(() -> serve(reg, RegServer::register)).start();
        new Thread(() -> serve(http, RegServer::download)).start();
        System.out.println("ready");
    }

    static void serve(ServerSocket server, Handler handler) {
        while (true) {
            try (Socket socket = server.accept()) {
                handler.handle(socket);
            } catch (IOException e) {
                System.out.println(e);
            }
        }
    }

    static void register(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GB2312"));
        System.out.println("register " + in.readLine() + ": refused");
        socket.getOutputStream().write("-ER3\r\n".getBytes("US-ASCII"));
    }

    static void download(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
        String request = in.readLine();
        for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) { }
        OutputStream out = socket.getOutputStream();
        Matcher m = Pattern.compile("GET /download/(\\w+)\\.zip HTTP/1\\.[01]").matcher(request == null ? "" : request);
        Path dir = m.matches() ? Paths.get("stubs/download", m.group(1)) : null;
        System.out.println("download " + request);
        if (dir == null || !Files.isDirectory(dir)) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            List<Path> paths = Files.walk(dir).sorted().collect(Collectors.toList());
            for (Path path : paths) {
                String name = m.group(1) + "/" + dir.relativize(path).toString().replace('\\', '/');
                if (Files.isDirectory(path)) {
                    z.putNextEntry(new ZipEntry(name.endsWith("/") ? name : name + "/"));
                } else {
                    z.putNextEntry(new ZipEntry(name));
                    Files.copy(path, z);
                }
                z.closeEntry();
            }
        }
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + zip.size() + "\r\n\r\n").getBytes("US-ASCII"));
        zip.writeTo(out);
    }
}
