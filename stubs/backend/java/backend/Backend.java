/*
 * Stand-in for the campaign's backend server, which cannot be had here.
 *
 * A small in-memory HTTP server answering the requests the app makes. The app
 * reaches it through a JVM HTTP proxy setting, so requests arrive with absolute
 * URIs (http://app.example/api/v1/...); only the path and query are looked at.
 * The content an admin would enter elsewhere is read from stubs/backend/data.json
 * (override with -Dbackend.data=...). Everything posted lives only in memory:
 * each started instance has its own fresh state.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    private static final String P = "/api/v1/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Base of the full picture URLs handed out by /mobile/profil.php. */
    private static final String UPLOADS_URL =
            System.getProperty("backend.base", "http://app.example/") + "uploads/";
    /** Relawan profile fields taken over from the form as they are. */
    private static final String[] FIELDS = {"namaUser", "phone", "email", "noKTP", "tempatLahir",
        "tanggalLahir", "alamat", "id_kota", "id_kecamatan", "id_kelurahan", "maps", "kategori",
        "pendidikan", "pekerjaan", "agama", "jeniskelamin", "umur", "rt", "rw", "status_nikah",
        "latitude", "longitude"};

    private record Reply(int code, String type, byte[] body) {}

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    // State; every access happens while holding the lock on this instance.
    private final List<JSONObject> relawan = new ArrayList<>();
    private final List<JSONObject> jaringan = new ArrayList<>();
    private final List<JSONObject> berita = new ArrayList<>();
    private final List<JSONObject> pelanggaran = new ArrayList<>();
    private final List<JSONObject> laporanTps = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextRelawan = 1, nextJaringan = 1, nextBerita = 1;
    private int nextPelanggaran = 1, nextTps = 1, nextFoto = 1;

    private Backend(int port) throws IOException {
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        try {
            data = new JSONObject(Files.readString(Paths.get(file), StandardCharsets.UTF_8));
            for (JSONObject r : list("relawan")) {
                relawan.add(r);
                nextRelawan = Math.max(nextRelawan, r.getInt("id") + 1);
            }
            for (JSONObject j : list("jaringan")) {
                jaringan.add(j);
                nextJaringan = Math.max(nextJaringan, j.getInt("id_jaringan") + 1);
            }
            for (JSONObject b : list("berita")) {
                setSender(b, b.optString("id_pendukung", "0"), b.optString("id_jaringan", "0"),
                        b.optString("nama", ""));
                berita.add(b);
                nextBerita = Math.max(nextBerita, b.getInt("id") + 1);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad " + file + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 = any free port), loads data.json and starts serving. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] a) throws Exception {
        Backend b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8099);
        System.out.println(b.port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> q = parseForm(uri.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            synchronized (this) {
                r = route(uri.getPath(), q, ex.getRequestHeaders());
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "text/plain; charset=utf-8", "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body());
        }
        ex.close();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Reply text(int code, String type, String s) {
        return new Reply(code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object o) {
        return text(200, JSON_TYPE, o.toString());
    }

    private static Reply notFound() {
        return text(404, "text/plain; charset=utf-8", "Not found");
    }

    /** A JSON object from key/value pairs; null values become JSONObject.NULL. */
    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    /** Value of key in o, or JSONObject.NULL when o is null or has no such key. */
    private static Object get(JSONObject o, String key) {
        return o == null ? JSONObject.NULL : o.opt(key) == null ? JSONObject.NULL : o.opt(key);
    }

    private static String str(JSONObject o, String key) {
        Object v = get(o, key);
        return v == JSONObject.NULL ? null : v.toString();
    }

    private static String p(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static boolean given(String id) {
        return id != null && !id.isEmpty() && !id.equals("0");
    }

    private List<JSONObject> list(String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject find(List<JSONObject> l, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : l) if (value.equals(str(o, key))) return o;
        return null;
    }

    private JSONObject page(String key, String n) {
        JSONObject pages = data.optJSONObject(key);
        return pages == null ? null : pages.optJSONObject(n);
    }

    private String regionName(String kind, String id) throws Exception {
        JSONObject o = find(list(kind), "id_" + kind, id);
        String field = "nama" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        return str(o, field);
    }

    private static byte[] decodeImage(String v) {
        if (!given(v)) return null;
        try {
            byte[] b = Base64.getMimeDecoder().decode(v);
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Decodes a Base64 image param and stores it as name; returns name, or null when none. */
    private String storeImage(String base64, String name) {
        byte[] b = decodeImage(base64);
        if (b == null) return null;
        files.put(name, b);
        return name;
    }

    private boolean usernameTaken(String u) {
        return !u.isEmpty() && (find(relawan, "username", u) != null || find(jaringan, "username", u) != null);
    }

    private JSONObject relawanByNik(String nik) {
        return nik.isEmpty() ? null : find(relawan, "noKTP", nik);
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String path, Map<String, String> q, Headers h) throws Exception {
        if (path.startsWith("/uploads/")) return upload(path.substring("/uploads/".length()));
        switch (path) {
            case "/mobile/getHasilVoting.php": return hasilVoting();
            case "/mobile/getJumlahSaksi.php": return jumlahSaksi();
            case "/mobile/profil.php": return panduan(p(q, "id_halaman"));
            case "/api/get_data/cek_nik_global": return cekNikGlobal(h.getFirst("nik"));
            default: break;
        }
        if (!path.startsWith(P)) return notFound();
        switch (path.substring(P.length())) {
            case "list_banner": return json(new JSONArray(list("banners")));
            case "proker": return proker();
            case "profil_caleg": return profilCaleg(p(q, "id"));
            case "list_info": return listInfo();
            case "detail_info": return detailInfo(p(q, "id"));
            case "list_berita_pilleg": return listBerita(p(q, "page"));
            case "detail_berita": return detailBerita(p(q, "id"));
            case "list_video": return json(new JSONArray(list("videos")));
            case "peta_relawan": return petaRelawan();
            case "list_kota": return regions("kota", null, null);
            case "list_kecamatan": return regions("kecamatan", "id_kota", p(q, "id_kota"));
            case "list_kelurahan": return regions("kelurahan", "id_kecamatan", p(q, "id_kecamatan"));
            case "list_jaringan": return listJaringan();
            case "data_jaringan": return dataJaringan(p(q, "id"));
            case "profil": return profil(p(q, "id"));
            case "list_pendukung": return relawanList("UserID", p(q, "id"));
            case "anggota_jaringan": return relawanList("id_jaringan", p(q, "id"));
            case "cek_nik": return cekNik(p(q, "nik"));
            case "terms": return terms();
            case "api_add_pendukung": return addPendukung(q, false);
            case "api_registrasi": return addPendukung(q, true);
            case "update_user": return updateUser(q);
            case "login": return login(q);
            case "login_jaringan": return loginJaringan(q);
            case "tambah_jaringan": return tambahJaringan(q);
            case "tambah_berita": return tambahBerita(q);
            case "pelanggaran": return addPelanggaran(q);
            case "input_lap_tps": return inputLapTps(q);
            case "input_foto_lap_tps": return inputFotoLapTps(q);
            default: return notFound();
        }
    }

    // ---------------------------------------------------------------- content (GET)

    private Reply proker() throws Exception {
        JSONObject pr = data.optJSONObject("proker");
        return json(pr != null ? pr : obj("id_agenda", 0, "msg", "Belum ada program kerja"));
    }

    private Reply profilCaleg(String id) throws Exception {
        JSONObject pg = page("profil_caleg", id);
        return json(obj("judul", get(pg, "judul"), "sub_judul", get(pg, "sub_judul"),
                "isi_halaman", get(pg, "isi_halaman"), "gambar", get(pg, "gambar")));
    }

    private Reply listInfo() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject i : list("info"))
            a.put(obj("id", get(i, "id"), "subject", get(i, "subject"), "date_create", get(i, "date_create")));
        return json(a);
    }

    private Reply detailInfo(String id) throws Exception {
        JSONObject i = find(list("info"), "id", id);
        if (i == null) return json(obj("id", "0"));
        return json(obj("id", get(i, "id"), "input_date", get(i, "date_create"),
                "subject", get(i, "subject"), "isi", get(i, "isi")));
    }

    private Reply panduan(String id) throws Exception {
        JSONObject pg = page("panduan", id);
        JSONArray result = new JSONArray();
        if (pg != null) {
            String img = str(pg, "gambar");
            result.put(obj("judul", get(pg, "judul"), "isi_halaman", get(pg, "isi_halaman"),
                    "gambar", img == null ? null : UPLOADS_URL + img));
        }
        return json(obj("result", result));
    }

    private Reply terms() {
        return text(200, "text/html; charset=utf-8", "<html><body><h3>Syarat dan Ketentuan</h3>"
                + "<p>Dengan mendaftar sebagai relawan, Anda menyatakan data yang diisi adalah benar.</p>"
                + "<p>Data pribadi hanya digunakan untuk keperluan pemenangan dan tidak diberikan kepada pihak lain.</p>"
                + "<p>Relawan wajib menjaga ketertiban dan mematuhi peraturan kampanye yang berlaku.</p>"
                + "</body></html>");
    }

    private Reply upload(String rest) {
        if (rest.startsWith("video/")) {
            String name = rest.substring("video/".length());
            try {
                if (find(list("videos"), "file", name) == null) return notFound();
            } catch (Exception e) {
                return notFound();
            }
            return new Reply(200, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        if (!rest.matches("((banner|signature)/)?[^/]+")) return notFound();
        String name = rest.substring(rest.lastIndexOf('/') + 1);
        String lower = name.toLowerCase(Locale.ROOT);
        byte[] stored = files.get(name);
        if (stored != null) {
            String type = lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            return new Reply(200, type, stored);
        }
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            return new Reply(200, "image/png", placeholder(name));
        return notFound();
    }

    /** A plain 120x80 PNG in a colour derived from the name. */
    private static byte[] placeholder(String name) {
        int h = name.hashCode();
        int rgb = ((64 + ((h >>> 16) & 0xFF) % 160) << 16) | ((64 + ((h >>> 8) & 0xFF) % 160) << 8)
                | (64 + (h & 0xFF) % 160);
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 80; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- regions, relawan, jaringan (GET)

    private Reply regions(String kind, String parentKey, String parent) throws Exception {
        String idKey = "id_" + kind;
        String nameKey = "nama" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        JSONArray a = new JSONArray();
        for (JSONObject o : list(kind))
            if (parentKey == null || parent.equals(str(o, parentKey)))
                a.put(obj(idKey, get(o, idKey), nameKey, get(o, nameKey)));
        return json(a);
    }

    private Reply petaRelawan() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject k : list("kecamatan")) {
            String id = str(k, "id_kecamatan");
            int total = 0;
            for (JSONObject r : relawan) if (id.equals(str(r, "id_kecamatan"))) total++;
            int dpt = k.optInt("dpt", 0);
            String persen = String.format(Locale.US, "%.2f", dpt == 0 ? 0.0 : total * 100.0 / dpt);
            a.put(obj("id_kecamatan", id, "namaKecamatan", str(k, "namaKecamatan"),
                    "latitude", str(k, "latitude"), "longitude", str(k, "longitude"),
                    "dpt", String.valueOf(dpt), "total", String.valueOf(total), "persen", persen));
        }
        return json(a);
    }

    private Reply listJaringan() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject j : jaringan)
            if (j.optBoolean("active"))
                a.put(obj("id_jaringan", get(j, "id_jaringan"), "namaJaringan", get(j, "namaJaringan")));
        return json(a);
    }

    private Reply dataJaringan(String id) throws Exception {
        JSONObject j = find(jaringan, "id_jaringan", id);
        return json(obj("namaJaringan", get(j, "namaJaringan"), "pimpinan", get(j, "pimpinan"),
                "handphone", get(j, "handphone"), "keterangan", get(j, "keterangan"), "email", get(j, "email")));
    }

    private Reply profil(String id) throws Exception {
        JSONObject r = find(relawan, "id", id);
        JSONObject o = new JSONObject();
        for (String k : new String[] {"gambar1", "gambar2", "signature", "namaUser", "phone", "alamat", "rt",
            "rw", "tempatLahir", "tanggalLahir", "noKTP", "jeniskelamin", "status_nikah"})
            o.put(k, get(r, k));
        o.put("namaKelurahan", nullable(regionName("kelurahan", str(r, "id_kelurahan"))));
        o.put("namaKecamatan", nullable(regionName("kecamatan", str(r, "id_kecamatan"))));
        o.put("namaKota", nullable(regionName("kota", str(r, "id_kota"))));
        return json(o);
    }

    private static Object nullable(Object v) {
        return v == null ? JSONObject.NULL : v;
    }

    private Reply relawanList(String key, String id) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : relawan)
            if (id.equals(str(r, key)))
                a.put(obj("id", get(r, "id"), "gambar1", get(r, "gambar1"), "namaUser", get(r, "namaUser"),
                        "phone", get(r, "phone"), "alamat", get(r, "alamat"), "noKTP", get(r, "noKTP")));
        return json(a);
    }

    private Reply cekNik(String nik) throws Exception {
        JSONObject r = relawanByNik(nik);
        if (r == null) return json(obj("id", 0, "msg", "NIK tidak terdaftar"));
        return json(obj("id", r.getInt("id"), "gambar", get(r, "gambar2"), "namaUser", get(r, "namaUser"),
                "alamat", get(r, "alamat"), "rt", get(r, "rt"), "rw", get(r, "rw"),
                "nama_kelurahan", regionName("kelurahan", str(r, "id_kelurahan")),
                "nama_kecamatan", regionName("kecamatan", str(r, "id_kecamatan")),
                "nama_kota", regionName("kota", str(r, "id_kota"))));
    }

    private Reply cekNikGlobal(String nik) throws Exception {
        if (relawanByNik(nik == null ? "" : nik.trim()) != null)
            return json(obj("Success", false, "Info", "NIK sudah terdaftar"));
        return json(obj("Success", true, "Info", "NIK belum terdaftar"));
    }

    // ---------------------------------------------------------------- berita

    private void setSender(JSONObject b, String idPendukung, String idJaringan, String nama) throws Exception {
        String user = given(idPendukung) ? str(find(relawan, "id", idPendukung), "namaUser") : null;
        String jar = user == null && given(idJaringan) ? str(find(jaringan, "id_jaringan", idJaringan), "namaJaringan") : null;
        b.put("namaUser", nullable(user));
        b.put("namaJaringan", nullable(jar));
        b.put("nama", user == null && jar == null ? nama : JSONObject.NULL);
    }

    private Reply listBerita(String pageParam) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(berita);
        sorted.sort(Comparator.comparing((JSONObject b) -> b.optString("date_create"))
                .thenComparingInt(b -> b.optInt("id")).reversed());
        int page = Math.max(1, toInt(pageParam));
        int totalPage = (sorted.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(sorted.size(), page * PAGE_SIZE); i++) {
            JSONObject b = sorted.get(i);
            a.put(obj("id", get(b, "id"), "judul", get(b, "judul"), "nama", get(b, "nama"),
                    "namaUser", get(b, "namaUser"), "namaJaringan", get(b, "namaJaringan"),
                    "image", get(b, "image"), "date_create", get(b, "date_create")));
        }
        return json(obj("total_page", totalPage, "data", a));
    }

    private Reply detailBerita(String id) throws Exception {
        JSONObject b = find(berita, "id", id);
        JSONObject o = new JSONObject();
        for (String k : new String[] {"nama", "kategori", "judul", "isi", "lokasi", "latitude", "longitude",
            "image", "date_create", "namaUser", "namaJaringan"})
            o.put(k, get(b, k));
        return json(o);
    }

    private Reply tambahBerita(Map<String, String> q) throws Exception {
        int id = nextBerita++;
        JSONObject b = obj("id", String.valueOf(id), "kategori", p(q, "kategori"), "judul", p(q, "judul"),
                "isi", p(q, "isi"), "lokasi", p(q, "lokasi"), "latitude", p(q, "latitude"),
                "longitude", p(q, "longitude"), "image", storeImage(p(q, "image"), "berita_" + id + ".jpg"),
                "date_create", now(), "id_pendukung", p(q, "id_pendukung"), "id_jaringan", p(q, "id_jaringan"));
        setSender(b, p(q, "id_pendukung"), p(q, "id_jaringan"), p(q, "nama"));
        berita.add(b);
        return json(obj("id", id, "msg", "Berita berhasil dikirim"));
    }

    // ---------------------------------------------------------------- accounts (POST)

    /** Copies the profile form fields and images into r; on update, images not sent are kept. */
    private void applyProfile(JSONObject r, Map<String, String> q, boolean update) throws Exception {
        String id = str(r, "id");
        for (String f : FIELDS) if (q.containsKey(f)) r.put(f, q.get(f));
        String[][] images = {{"gambar1", "ktp_"}, {"gambar2", "foto_"}, {"signature", "sign_"}};
        for (String[] img : images) {
            String name = storeImage(q.get(img[0]), img[1] + id + ".jpg");
            if (name != null || !update) r.put(img[0], nullable(name));
        }
    }

    private Reply addPendukung(Map<String, String> q, boolean registrasi) throws Exception {
        String username = p(q, "username").trim();
        if (registrasi && usernameTaken(username))
            return json(obj("id_pendukung", 0, "msg", "Username sudah dipakai", "exist", false));
        if (relawanByNik(p(q, "noKTP").trim()) != null)
            return json(obj("id_pendukung", 0, "msg", "NIK sudah terdaftar", "exist", true));
        int id = nextRelawan++;
        boolean account = registrasi || (given(username) && !usernameTaken(username));
        JSONObject r = obj("id", String.valueOf(id),
                "username", account ? username : null, "password", account ? p(q, "password") : null,
                "complete", true, "UserID", q.getOrDefault("UserID", "0"),
                "id_jaringan", q.getOrDefault("id_jaringan", "0"));
        applyProfile(r, q, false);
        relawan.add(r);
        return json(obj("id_pendukung", id, "msg", "Data berhasil disimpan", "exist", false));
    }

    private Reply updateUser(Map<String, String> q) throws Exception {
        JSONObject r = find(relawan, "id", p(q, "UserID"));
        if (r == null) return json(obj("complete", false, "msg", "User tidak ditemukan"));
        applyProfile(r, q, true);
        if (given(p(q, "username").trim())) r.put("username", p(q, "username").trim());
        if (given(p(q, "password"))) r.put("password", p(q, "password"));
        if (given(q.get("id_jaringan"))) r.put("id_jaringan", q.get("id_jaringan"));
        r.put("complete", true);
        return json(obj("complete", true, "msg", "Data berhasil diperbarui"));
    }

    private Reply login(Map<String, String> q) throws Exception {
        JSONObject r = find(relawan, "username", p(q, "username").trim());
        if (r == null || p(q, "username").trim().isEmpty() || !p(q, "password").equals(str(r, "password")))
            return json(obj("id", 0, "msg", "Username atau password salah"));
        int id = r.getInt("id");
        return json(obj("id", id, "msg", "Login berhasil", "api", "key-" + id, "complete", r.optBoolean("complete")));
    }

    private Reply loginJaringan(Map<String, String> q) throws Exception {
        JSONObject j = find(jaringan, "username", p(q, "username").trim());
        if (j == null || p(q, "username").trim().isEmpty() || !p(q, "password").equals(str(j, "password")))
            return json(obj("id", 0, "msg", "Username atau password salah"));
        if (!j.optBoolean("active")) return json(obj("id", 0, "msg", "Jaringan anda belum diaktifkan"));
        return json(obj("id", j.getInt("id_jaringan"), "msg", "Login berhasil"));
    }

    private Reply tambahJaringan(Map<String, String> q) throws Exception {
        String username = p(q, "username").trim();
        if (usernameTaken(username)) return json(obj("id_jaringan", 0, "msg", "Username sudah dipakai"));
        int id = nextJaringan++;
        jaringan.add(obj("id_jaringan", String.valueOf(id), "username", username, "password", p(q, "password"),
                "active", false, "namaJaringan", p(q, "namaJaringan"), "pimpinan", p(q, "pimpinan"),
                "handphone", p(q, "handphone"), "keterangan", p(q, "keterangan"), "email", p(q, "email")));
        return json(obj("id_jaringan", id, "msg", "Jaringan berhasil dibuat"));
    }

    // ---------------------------------------------------------------- reports (POST)

    private Reply addPelanggaran(Map<String, String> q) throws Exception {
        int id = nextPelanggaran++;
        JSONObject o = obj("id", String.valueOf(id), "date_create", now(),
                "image_pelanggaran", storeImage(p(q, "image_pelanggaran"), "pelanggaran_" + id + ".jpg"));
        for (String k : new String[] {"tempat_kejadian", "id_pendukung", "id_jaringan", "isi_laporan",
            "posting_url", "jenis_temuan", "latitude", "longitude"})
            o.put(k, p(q, k));
        pelanggaran.add(o);
        return json(obj("id", id, "msg", "Laporan berhasil dikirim"));
    }

    private Reply inputLapTps(Map<String, String> q) throws Exception {
        if (find(relawan, "id", p(q, "id_pendukung")) == null)
            return json(obj("id_laporan", 0, "msg", "Saksi tidak terdaftar"));
        int id = nextTps++;
        JSONObject o = obj("id", String.valueOf(id), "date_create", now(), "fotos", new JSONArray());
        for (String k : new String[] {"id_pendukung", "no_tps", "alamattps", "rt", "rw", "id_kota",
            "id_kecamatan", "id_kelurahan", "latitude", "longitude", "suara_caleg", "suara_partai"})
            o.put(k, p(q, k));
        o.put("foto", nullable(storeImage(p(q, "foto"), "tps_" + id + ".jpg")));
        laporanTps.add(o);
        return json(obj("id_laporan", id, "msg", "Laporan TPS berhasil dikirim"));
    }

    private Reply inputFotoLapTps(Map<String, String> q) throws Exception {
        JSONObject lap = find(laporanTps, "id", p(q, "id_lap_tps"));
        if (lap == null) return json(obj("id", 0, "msg", "Laporan tidak ditemukan"));
        int id = nextFoto++;
        lap.getJSONArray("fotos").put(nullable(storeImage(p(q, "foto"), "tps_" + str(lap, "id") + "_" + id + ".jpg")));
        return json(obj("id", id, "msg", "Foto berhasil diupload"));
    }

    private Reply hasilVoting() throws Exception {
        int caleg = 0, partai = 0;
        for (JSONObject o : laporanTps) {
            caleg += toInt(o.optString("suara_caleg"));
            partai += toInt(o.optString("suara_partai"));
        }
        return json(obj("result", new JSONArray().put(
                obj("suara_paslon_1", String.valueOf(caleg), "suara_paslon_2", String.valueOf(partai)))));
    }

    private Reply jumlahSaksi() throws Exception {
        Set<String> saksi = new HashSet<>();
        for (JSONObject o : laporanTps) saksi.add(o.optString("id_pendukung"));
        return json(obj("result", new JSONArray().put(
                obj("jml_saksi", String.valueOf(saksi.size()), "jml_lap", String.valueOf(laporanTps.size())))));
    }
}
