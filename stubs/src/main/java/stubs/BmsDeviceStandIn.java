/*
 * Plays BMS devices on a serial line for tests: socat joins two pseudo-terminals, one opened here
 * and one linked under the port name in the working directory, and a daemon thread collects the
 * ASCII-hex frames between 7E and 0D. handle routes each frame either to upgradeLink, which echoes
 * link frames while asking for the next frame number, or to answer, which builds reads, history
 * records, clock sets and value sets from the point rows of the measure-point workbooks. Values
 * come from one shared map, filled by hold, by sets over the line, or on first read by defaults
 * such as the midpoint of a point's check range. What tests read back is therefore only what they
 * held or what these defaults give, not what a real battery would report.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * STAND-IN, NOT A DEVICE: a plain BMS device stand-in on a serial line, for development and tests,
 * since no BMS can be attached to these machines. It answers the ASCII-hex frames of the 1104
 * (R311) and 1363/50B1 (FB*) command sets for the addresses and versions it is given. socat makes a
 * pseudo-terminal pair: the stand-in reads and writes one end, the other end is linked as the port
 * name (e.g. COM3) in the program's working directory. Replies are laid out from the point tables
 * (sheet 0, alarm codes sheet 3, operation codes sheet 5 of config/01-measure-points-*.xls) and
 * filled from values it holds; a set changes the held value, so the next read returns it.
 *
 * <p>Usage: {@code BmsDeviceStandIn <workDir> <portName> <configDir> <address:version>...}
 */
public class BmsDeviceStandIn implements Closeable {

    private static final byte SOI = 0x7E;
    private static final byte EOI = 0x0D;
    private static final int MULTI_COUNT = 4;
    private static final int LINK_SOURCE = 0x7D;
    private static final int TOWER_VER = 0x20;
    private static final int APP_HEAD = 0xE1;
    /** Reply code for a command or key that the device does not know. */
    private static final int RTN_CID2_ERROR = 0x04;
    private static final String[] WORKBOOKS = {"R311", "FB100B3", "FB50B1", "FB100B1"};

    /** 1104 replies without a group count (layout S); every other read has one group (layout M). */
    private static final List<String> SINGLE_1104 = Arrays.asList("90", "8E", "51");
    private static final List<String> SINGLE_1363 = Arrays.asList("82", "4D", "88", "51", "8C", "99");

    private final Map<String, Map<String, TreeMap<Integer, Point>>> readTables = new HashMap<>();
    /** The TOWER rows, which only the tower form of the 1363 history (VER 20) uses. */
    private final Map<String, Map<String, TreeMap<Integer, Point>>> towerTables = new HashMap<>();
    private final Map<String, List<Point>> points = new HashMap<>();
    private final Map<String, List<String>> alarmCodes = new HashMap<>();
    private final Map<String, List<String>> operationCodes = new HashMap<>();
    private final Map<Integer, String> devices;
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<Integer, Duration> clockOffsets = new ConcurrentHashMap<>();
    private final Map<String, Integer> cursors = new ConcurrentHashMap<>();
    private volatile int historyRecords = 3;
    private final LocalDateTime historyBase = LocalDateTime.now().withNano(0);
    private final Process socat;
    private final Path link;
    private final InputStream in;
    private final OutputStream out;
    private final OutputStream appSideHolder;
    private final Thread reader;
    private volatile boolean running = true;

    static class Point {
        String id;
        String version;
        String groupGet;
        String checkRule;
        boolean multi;
        int multiType;
        String dataType;
        boolean bit;
        int bitLen;
        int lenVal;
        String cid2Set;
        String keySet;
        int precision;
        String transformMode;
    }

    /**
     * Starts socat and the stand-in; the port appears as workDir/portName.
     */
    public static BmsDeviceStandIn start(Path workDir, String portName, Path configDir, Map<Integer, String> devices)
            throws IOException, InterruptedException {
        return new BmsDeviceStandIn(workDir, portName, configDir, devices);
    }

    public static void main(String[] args) throws Exception {
        Map<Integer, String> devices = new LinkedHashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] pair = args[i].split(":");
            devices.put(Integer.parseInt(pair[0]), pair[1]);
        }
        BmsDeviceStandIn standIn = start(Paths.get(args[0]), args[1], Paths.get(args[2]), devices);
        System.out.println("BMS stand-in on " + standIn.link + " for " + devices);
        standIn.reader.join();
    }

    private BmsDeviceStandIn(Path workDir, String portName, Path configDir, Map<Integer, String> devices)
            throws IOException, InterruptedException {
        this.devices = new ConcurrentHashMap<>(devices);
        for (String book : WORKBOOKS) {
            loadWorkbook(configDir.resolve("01-measure-points-" + book + ".xls"));
        }
        Files.createDirectories(workDir);
        link = workDir.toAbsolutePath().resolve(portName);
        Files.deleteIfExists(link);
        Path own = Files.createTempDirectory("bms-stand-in").resolve("device");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + own, "pty,raw,echo=0,link=" + link)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !(Files.exists(own) && Files.exists(link)); i++) {
            Thread.sleep(50);
        }
        if (!Files.exists(link)) {
            throw new IOException("socat made no pseudo-terminal at " + link);
        }
        in = new FileInputStream(own.toFile());
        out = new FileOutputStream(own.toFile());
        // Held open so that the pair stays up while the program closes and reopens the port.
        appSideHolder = new FileOutputStream(link.toFile());
        reader = new Thread(this::readLoop, "bms-stand-in-" + portName);
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(this::close));
    }

    @Override
    public void close() {
        running = false;
        socat.destroy();
        try {
            in.close();
            out.close();
            appSideHolder.close();
            Files.deleteIfExists(link);
        } catch (IOException e) {
            // closing anyway
        }
    }

    /** The value held for a point, as the device would show it (numbers raw, scaled by precision). */
    public Object value(int address, String mpId) {
        Point p = findPoint(devices.get(address), mpId);
        return p == null ? null : value(address, p, 0);
    }

    /** Holds a value for a point (index 0, or 1..n of a multi point): numbers raw, strings as text. */
    public void hold(int address, String mpId, int index, Object value) {
        values.put(address + ":" + mpId + ":" + index, value);
    }

    /** How many records of each kind the history holds (3 unless set). */
    public void setHistoryRecords(int count) {
        historyRecords = count;
    }

    // ---------------------------------------------------------------- workbook

    private void loadWorkbook(Path file) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        try (HSSFWorkbook book = new HSSFWorkbook(Files.newInputStream(file))) {
            for (Map<String, String> row : rows(book.getSheetAt(0))) {
                boolean tower = "TOWER".equals(row.get("型号版本"));
                if (!tower && !"GENERAL".equals(row.get("型号版本"))) {
                    continue;
                }
                Point p = new Point();
                p.id = row.get("ID");
                p.version = row.get("BMS版本");
                p.groupGet = row.get("测点读取分组");
                p.checkRule = row.get("校验规则");
                p.multi = "1".equals(row.get("是否为复合测点"));
                p.multiType = toInt(row.get("复合类型"));
                p.dataType = row.get("数据类型");
                p.bit = "bit".equals(row.get("数据解析类型"));
                p.bitLen = toInt(row.get("数据比特长度"));
                p.lenVal = toInt(row.get("数据字节长度"));
                p.cid2Set = upper(row.get("设置命令cid2"));
                p.keySet = upper(row.get("COMMAND TYPE"));
                p.precision = toInt(row.get("精度"));
                p.transformMode = row.get("单位转换模式");
                if (!tower) {
                    points.computeIfAbsent(p.version, k -> new ArrayList<>()).add(p);
                }
                String cid2Get = row.get("获取命令");
                if (cid2Get != null) {
                    Matcher m = Pattern.compile("\"([0-9A-Fa-f]{2})\"\\s*:\\s*(\\d+)").matcher(cid2Get);
                    while (m.find()) {
                        (tower ? towerTables : readTables).computeIfAbsent(p.version, k -> new HashMap<>())
                                .computeIfAbsent(m.group(1).toUpperCase(), k -> new TreeMap<>())
                                .put(Integer.parseInt(m.group(2)), p);
                    }
                }
            }
            for (Map<String, String> row : rows(book.getSheetAt(3))) {
                alarmCodes.computeIfAbsent(row.get("BMS版本"), k -> new ArrayList<>()).add(row.get("告警码"));
            }
            for (Map<String, String> row : rows(book.getSheetAt(5))) {
                operationCodes.computeIfAbsent(row.get("BMS版本"), k -> new ArrayList<>()).add(row.get("操作码"));
            }
        }
    }

    private static List<Map<String, String>> rows(Sheet sheet) {
        DataFormatter formatter = new DataFormatter();
        List<Map<String, String>> result = new ArrayList<>();
        Row head = sheet.getRow(0);
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            Map<String, String> map = new HashMap<>();
            for (int c = 0; c < head.getLastCellNum(); c++) {
                String text = row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)).trim();
                map.put(formatter.formatCellValue(head.getCell(c)).trim(), text.isEmpty() ? null : text);
            }
            result.add(map);
        }
        return result;
    }

    private static int toInt(String text) {
        return text == null ? 0 : (int) Double.parseDouble(text);
    }

    private static String upper(String text) {
        return text == null ? null : text.toUpperCase();
    }

    private Point findPoint(String version, String mpId) {
        for (Point p : points.getOrDefault(version, new ArrayList<>())) {
            if (p.id.equals(mpId)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- values

    private Object value(int address, Point p, int index) {
        return values.computeIfAbsent(address + ":" + p.id + ":" + index, k -> defaultValue(address, p));
    }

    private Object defaultValue(int address, Point p) {
        switch (String.valueOf(p.dataType)) {
            case "string":
                return p.version + "-" + address + "-" + p.id;
            case "date":
                return LocalDate.of(2024, 1, 15);
            case "time":
                return null;
            default:
                if ("alarm".equals(p.groupGet) || p.bit) {
                    return 0L;
                }
                Matcher m = Pattern.compile("^[\\[(]\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)").matcher(String.valueOf(p.checkRule));
                double shown = m.find() ? (Double.parseDouble(m.group(1)) + Double.parseDouble(m.group(2))) / 2 : 1;
                if ("TEMPERATURE".equals(p.transformMode)) {
                    shown = 25 + 273.1;
                }
                return Math.round(shown * Math.pow(10, p.precision));
        }
    }

    private LocalDateTime deviceTime(int address) {
        return LocalDateTime.now().plus(clockOffsets.getOrDefault(address, Duration.ZERO)).withNano(0);
    }

    // ---------------------------------------------------------------- frames

    private void readLoop() {
        ByteArrayOutputStream frame = null;
        try {
            int b;
            while (running && (b = in.read()) >= 0) {
                if (b == SOI) {
                    frame = new ByteArrayOutputStream();
                } else if (b == EOI && frame != null) {
                    handle(frame.toString(StandardCharsets.US_ASCII.name()));
                    frame = null;
                } else if (frame != null) {
                    frame.write(b);
                }
            }
        } catch (IOException e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    private void handle(String hex) throws IOException {
        byte[] req;
        try {
            req = hexToBytes(hex);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (req.length < 8) {
            return;
        }
        if ((req[0] & 0xFF) == LINK_SOURCE) {
            upgradeLink(req);
            return;
        }
        int ver = req[0] & 0xFF;
        int address = req[1] & 0xFF;
        int cid1 = req[2] & 0xFF;
        String cid2 = String.format("%02X", req[3]);
        byte[] info = Arrays.copyOfRange(req, 6, req.length - 2);
        String version = devices.get(address);
        if (version == null || (cid1 == 0x46) != "R311".equals(version)) {
            return;
        }
        byte[] reply = ver == TOWER_VER && "4B".equals(cid2)
                ? history(version, address, "data", info, false, true)
                : answer(version, address, cid2, info);
        send(ver, address, cid1, reply == null ? RTN_CID2_ERROR : 0, reply == null ? new byte[0] : reply);
    }

    private byte[] answer(String version, int address, String cid2, byte[] info) {
        boolean p1104 = "R311".equals(version);
        Map<String, TreeMap<Integer, Point>> table = readTables.getOrDefault(version, new HashMap<>());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (("A4".equals(cid2) && p1104) || ("4B".equals(cid2) && !p1104)) {
            return history(version, address, "data", info, p1104, false);
        }
        if (("A3".equals(cid2) && p1104) || ("4C".equals(cid2) && !p1104)) {
            return history(version, address, "alarm", info, p1104, false);
        }
        if (("A5".equals(cid2) && p1104) || ("87".equals(cid2) && !p1104)) {
            return history(version, address, "operation", info, p1104, false);
        }
        if (table.containsKey(cid2)) {
            if (!(p1104 ? SINGLE_1104 : SINGLE_1363).contains(cid2)) {
                body.write(0);
                body.write(1);
            }
            writePoints(body, address, table.get(cid2).values(), null);
            return body.toByteArray();
        }
        if (p1104 ? "8F".equals(cid2) : "4E".equals(cid2)) {
            LocalDateTime time = LocalDateTime.of(((info[0] & 0xFF) << 8) | (info[1] & 0xFF), info[2], info[3], info[4], info[5], info[6]);
            clockOffsets.put(address, Duration.between(LocalDateTime.now(), time));
            return body.toByteArray();
        }
        if (cid2.startsWith("E")) {
            cursors.keySet().removeIf(k -> k.startsWith(address + ":"));
            return body.toByteArray();
        }
        // A set or a control: find the point by its set command and key, then hold the new value.
        String text = bytesToHex(info);
        for (Point p : points.getOrDefault(version, new ArrayList<>())) {
            if (cid2.equals(p.cid2Set) && p.keySet != null && text.startsWith(p.keySet, 2)) {
                byte[] val = Arrays.copyOfRange(info, 1 + p.keySet.length() / 2, info.length);
                if (!"rc".equals(p.groupGet) && val.length > 0) {
                    values.put(address + ":" + p.id + ":0", readValue(p, val));
                }
                return body.toByteArray();
            }
        }
        return null;
    }

    private Object readValue(Point p, byte[] val) {
        if ("string".equals(p.dataType)) {
            return new String(val, StandardCharsets.US_ASCII).replace("\0", "").trim();
        }
        if ("date".equals(p.dataType)) {
            return LocalDate.of(((val[0] & 0xFF) << 8) | (val[1] & 0xFF), val[2], val[3]);
        }
        long raw = val[0];
        for (int i = 1; i < val.length; i++) {
            raw = (raw << 8) | (val[i] & 0xFF);
        }
        return raw;
    }

    /** F(points): each point's bytes in table order (bit points packed LSB first, a byte a run, a short last run too). */
    private void writePoints(ByteArrayOutputStream body, int address, Iterable<Point> rows, LocalDateTime time) {
        int lastCount = 0;
        int bits = 0;
        int bitPos = 0;
        for (Point p : rows) {
            if (p.bit && !p.multi) {
                bits |= (int) ((Long) value(address, p, 0) & ((1 << p.bitLen) - 1)) << bitPos;
                bitPos += p.bitLen;
                if (bitPos >= 8) {
                    body.write(bits);
                    bits = 0;
                    bitPos = 0;
                }
            } else if (p.bit) {
                for (int i = 0; i < p.lenVal; i++) {
                    body.write(0);
                }
            } else if (p.multi && time == null) {
                int n = p.multiType == 1 ? lastCount : MULTI_COUNT;
                if (p.multiType != 1) {
                    body.write(n);
                    lastCount = n;
                }
                for (int i = 1; i <= n; i++) {
                    writeValue(body, address, p, value(address, p, i));
                }
            } else {
                writeValue(body, address, p, value(address, p, 0));
            }
        }
        if (bitPos > 0) {
            body.write(bits);
        }
    }

    private void writeValue(ByteArrayOutputStream body, int address, Point p, Object value) {
        if ("time".equals(p.dataType)) {
            writeTime(body, deviceTime(address));
        } else if ("date".equals(p.dataType)) {
            LocalDate date = (LocalDate) value;
            body.write(date.getYear() >> 8);
            body.write(date.getYear());
            body.write(date.getMonthValue());
            body.write(date.getDayOfMonth());
        } else if ("string".equals(p.dataType)) {
            byte[] text = String.valueOf(value).getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < p.lenVal; i++) {
                body.write(i < text.length ? text[i] : 0);
            }
        } else {
            long raw = value instanceof Long ? (Long) value : 0L;
            for (int i = p.lenVal - 1; i >= 0; i--) {
                body.write((int) (raw >> (8 * i)));
            }
        }
    }

    private static void writeTime(ByteArrayOutputStream body, LocalDateTime time) {
        body.write(time.getYear() >> 8);
        body.write(time.getYear());
        body.write(time.getMonthValue());
        body.write(time.getDayOfMonth());
        body.write(time.getHour());
        body.write(time.getMinute());
        body.write(time.getSecond());
    }

    /**
     * History records, one a batch, at fixed times an hour apart before the stand-in started. A
     * reset rewinds the cursor; FIRST sends the record at the cursor (1104: the first one inside the
     * request's time range), GET_NEXT the one after it; the last record carries the LAST flag and,
     * once sent, counts as uploaded. The tower form (request INFO just the command) sends
     * [0][flag][time][TOWER fields] and nothing once all are sent.
     */
    private byte[] history(String version, int address, String kind, byte[] info, boolean p1104, boolean tower) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String key = address + ":" + kind;
        int total = historyRecords;
        List<String> codes = "alarm".equals(kind) ? alarmCodes.get(version) : operationCodes.get(version);
        if (!"data".equals(kind)) {
            total = codes == null ? 0 : Math.min(total, codes.size());
        }
        int cursor;
        int end = total;
        if (tower ? info.length > 0 && info[0] == 1 : info.length > 1 && info[1] == 1) {
            cursor = cursors.getOrDefault(key, 0) + 1;
            end = cursors.getOrDefault(key + ":end", total);
        } else if (p1104 && info.length >= 16) {
            LocalDateTime from = readTime(info, 2);
            LocalDateTime to = readTime(info, 9);
            cursor = 0;
            while (cursor < total && from != null && recordTime(cursor, total).isBefore(from)) {
                cursor++;
            }
            while (end > cursor && to != null && recordTime(end - 1, total).isAfter(to)) {
                end--;
            }
        } else {
            cursor = cursors.getOrDefault(key, 0);
        }
        boolean last = cursor >= end - 1;
        cursors.put(key, last ? total : cursor);
        cursors.put(key + ":end", end);
        if (tower) {
            if (cursor >= end) {
                return null;
            }
            body.write(0);
        }
        body.write(last ? 1 : 0);
        if (cursor >= end) {
            body.write(0);
            return body.toByteArray();
        }
        if (!tower) {
            body.write(1);
        }
        LocalDateTime time = recordTime(cursor, total);
        if ("data".equals(kind)) {
            writeTime(body, time);
            TreeMap<Integer, Point> rows = (tower ? towerTables : readTables).getOrDefault(version, new HashMap<>())
                    .get(p1104 ? "A4" : "4B");
            writePoints(body, address, rows == null ? new ArrayList<>() : rows.values(), time);
        } else if ("alarm".equals(kind)) {
            body.write(1);
            String code = codes.get(cursor);
            if (p1104) {
                body.write(Integer.parseInt(code, 16));
                body.write(0);
            } else {
                int value = Integer.parseInt(code);
                body.write(value >> 8);
                body.write(value);
            }
            writeTime(body, time);
            writeTime(body, time.plusMinutes(5));
        } else {
            body.write(1);
            String code = codes.get(cursor);
            if (p1104) {
                byte[] bytes = hexToBytes(code);
                body.write(bytes, 0, bytes.length);
            } else {
                body.write(Integer.parseInt(code));
            }
            writeTime(body, time);
            byte[] text = String.format("%-20s", "record " + (cursor + 1)).getBytes(StandardCharsets.US_ASCII);
            body.write(text, 0, 20);
        }
        return body.toByteArray();
    }

    /**
     * Firmware-upgrade link frame: 7E, the body as ASCII hex, 0D. The body is the link header, the
     * app frame and a CRC-16/MODBUS; the app frame carries func, frame number and its own CRC. The
     * trigger is echoed, the header frame asks for frame 1, and data frame n asks for n + 1.
     */
    private void upgradeLink(byte[] body) throws IOException {
        int dev = body[2] & 0xFF;
        int address = body[3] & 0xFF;
        if (!devices.containsKey(address) || body.length < 13 + 14) {
            return;
        }
        int linkLen = ((body[7] & 0xFF) << 8) | (body[8] & 0xFF);
        byte[] app = Arrays.copyOfRange(body, 9, 9 + linkLen);
        int func = app[3] & 0xFF;
        int frm = ((app[4] & 0xFF) << 8) | (app[5] & 0xFF);
        int appLen = ((app[10] & 0xFF) << 8) | (app[11] & 0xFF);
        byte[] info = Arrays.copyOfRange(app, 12, 12 + appLen);
        int next = frm == 0xAA55 ? frm : frm + 1;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(APP_HEAD);
        reply.write(dev);
        reply.write(address);
        reply.write(func);
        reply.write(next >> 8);
        reply.write(next);
        reply.write(new byte[]{0, 0, 0, 0}, 0, 4);
        reply.write(info.length >> 8);
        reply.write(info.length);
        reply.write(info, 0, info.length);
        writeCrc(reply);
        byte[] appReply = reply.toByteArray();
        ByteArrayOutputStream link = new ByteArrayOutputStream();
        link.write(new byte[]{(byte) dev, (byte) address, (byte) LINK_SOURCE, 1, 0, 0, 0}, 0, 7);
        link.write(appReply.length >> 8);
        link.write(appReply.length);
        link.write(appReply, 0, appReply.length);
        writeCrc(link);
        synchronized (this) {
            out.write(SOI);
            out.write(bytesToHex(link.toByteArray()).getBytes(StandardCharsets.US_ASCII));
            out.write(EOI);
            out.flush();
        }
    }

    private static void writeCrc(ByteArrayOutputStream frame) {
        int crc = 0xFFFF;
        for (byte b : frame.toByteArray()) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        frame.write(crc >> 8);
        frame.write(crc);
    }

    private LocalDateTime recordTime(int index, int total) {
        return historyBase.minusHours(total - index);
    }

    /** A 7-byte time, or null when it is all zeros (no bound). */
    private static LocalDateTime readTime(byte[] info, int offset) {
        int year = ((info[offset] & 0xFF) << 8) | (info[offset + 1] & 0xFF);
        if (year == 0) {
            return null;
        }
        return LocalDateTime.of(year, info[offset + 2], info[offset + 3], info[offset + 4], info[offset + 5], info[offset + 6]);
    }

    private synchronized void send(int ver, int address, int cid1, int rtn, byte[] info) throws IOException {
        int lenId = info.length * 2;
        int lenSum = (lenId & 0xF) + ((lenId >> 4) & 0xF) + ((lenId >> 8) & 0xF);
        int length = ((-lenSum & 0xF) << 12) | lenId;
        String text = String.format("%02X%02X%02X%02X%04X", ver, address, cid1, rtn, length) + bytesToHex(info);
        int sum = 0;
        for (char c : text.toCharArray()) {
            sum += c;
        }
        String frame = text + String.format("%04X", -sum & 0xFFFF);
        out.write(SOI);
        out.write(frame.getBytes(StandardCharsets.US_ASCII));
        out.write(EOI);
        out.flush();
    }

    private static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException(hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
