/*
 * start reads the seed into a State, makes this object the dispatcher and binds loopback, and only
 * then sets base, which json needs to turn "/pic/", "/upload/", "/video/" and "/web/" paths into
 * full addresses. dispatch is synchronized, so one request at a time reads and changes the shared
 * State. It merges query and body fields into one map, and a body field wins when both use the
 * same name. Pictures and stored uploads are answered first, then the path picks a handler, and
 * any other path gets 404. New members, posts and messages take one more than the highest id in
 * use.
 */
package server;

import com.example.a9hifi.model.BannerBean;
import com.example.a9hifi.model.JlListBean;
import com.example.a9hifi.model.JlPicBean;
import com.example.a9hifi.model.JlVideoBean;
import com.example.a9hifi.model.MemberPoint;
import com.example.a9hifi.model.MessageBean;
import com.example.a9hifi.model.ReplayBean;
import com.example.a9hifi.model.ProductBean;
import com.example.a9hifi.model.SearchBean;
import com.example.a9hifi.model.User;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's server (every *.example address the app calls), run on loopback.
 * State is kept in memory, seeded from stubs/server/seed.json; every answer is computed from that
 * state and the request. Log in is a sign-in service: any non-empty name and password is taken
 * (a new name makes a new member). Pictures named by the data ("/pic/...") are served as plain
 * placeholders, uploads ("/upload/...") as they came.
 *
 * <p>The app reaches it through the system property a9hifi.server (see com.zhy.http.okhttp.OkHttpUtils).
 * Run alone: {@code java ... server.AppServer [port]}.
 */
public class AppServer extends Dispatcher {

    /** The state, as the seed file has it. */
    public static class State {
        public List<User> users = new ArrayList<>();
        public Map<Integer, String> passwords = new HashMap<>();
        public Map<Integer, Points> points = new HashMap<>();
        public String pointValues;
        public String pointImg;
        public List<JlListBean> posts = new ArrayList<>();
        public List<MessageBean> messages = new ArrayList<>();
        public List<MessageBean> notices = new ArrayList<>();
        public List<ProductBean> products = new ArrayList<>();
        public Set<Integer> offline = new LinkedHashSet<>();
        public Map<Integer, Set<Integer>> postFavourites = new HashMap<>();
        public Map<Integer, Set<Integer>> productFavourites = new HashMap<>();
        public Map<Integer, Set<Integer>> wishes = new HashMap<>();
        public Map<Integer, List<BannerBean>> banners = new HashMap<>();
        public List<BannerBean> adverts = new ArrayList<>();
        public List<SearchBean> labels = new ArrayList<>();
        public String vipPrice;
        public List<String> crashLogs = new ArrayList<>();
        public List<String> orders = new ArrayList<>();
        public Map<String, byte[]> uploads = new LinkedHashMap<>();
    }

    public static class Points {
        public int jifen;
        public int days;
        public String lastSign = "";
    }

    public final Gson gson = new Gson();
    public final MockWebServer server = new MockWebServer();
    public State state;
    public String base;

    public static AppServer start(int port) throws IOException {
        AppServer app = new AppServer();
        app.state = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8), State.class);
        app.server.setDispatcher(app);
        app.server.start(InetAddress.getLoopbackAddress(), port);
        app.base = app.server.url("/").toString().replaceAll("/$", "");
        return app;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server on " + app.base + " (-Da9hifi.server=" + app.base + ")");
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        for (String name : request.getRequestUrl().queryParameterNames()) {
            p.put(name, request.getRequestUrl().queryParameter(name));
        }
        readForm(request, p, files);
        String path = request.getRequestUrl().encodedPath();
        String action = p.getOrDefault("action", "");
        if (path.startsWith("/pic/")) return picture(path);
        if (path.startsWith("/upload/") && state.uploads.containsKey(path)) {
            return new MockResponse().setBody(new okio.Buffer().write(state.uploads.get(path)));
        }
        switch (path) {
            case "/login.ashx":
                return login(p.get("name"), p.get("password"));
            case "/apk/user.ashx":
                return userAction(action, p, files);
            case "/apk/get_data.ashx":
                return dataAction(action, p);
            case "/message.ashx":
                boolean add = action.equals("add");
                MessageBean m = add
                        ? addMessage(p.get("jid"), user(p.get("uid")), p.get("content"))
                        : addReply(p.get("message_id"), user(p.get("replay_user_id")), p.get("message_user_id"), p.get("replay_content"));
                return text(m == null ? "发布失败" : add ? "留言成功" : "回复成功");
            case "/member_opt.ashx":
                return favourite(state.postFavourites, user(p.get("uid")), p.get("type"), p.get("jid"));
            case "/az/jl_video_add.ashx":
                return publishVideo(p, files);
            case "/pay/order.ashx":
                return order(p);
            default:
                return new MockResponse().setResponseCode(404).setBody("not found");
        }
    }

    // ---- members

    private MockResponse login(String name, String password) {
        if (empty(name) || empty(password)) return text(400, "用户名和密码不能为空");
        User user = find(state.users, u -> u.uName.equals(name));
        if (user == null) {
            user = new User();
            user.uid = state.users.stream().mapToInt(u -> u.uid).max().orElse(0) + 1;
            user.uName = name;
            user.vip = "vip0";
            user.video = 60;
            user.headerImg = "/pic/avatar" + user.uid + ".png";
            state.users.add(user);
            state.passwords.put(user.uid, password);
        }
        user.token = UUID.randomUUID().toString();
        return json(member(user));
    }

    private User user(String uid) {
        return find(state.users, u -> String.valueOf(u.uid).equals(uid));
    }

    private User byToken(String token) {
        return empty(token) ? null : find(state.users, u -> token.equals(u.token));
    }

    /** The member's record with the counts the user centre shows. */
    private User member(User u) {
        u.fb_pic = String.valueOf(count(state.posts, j -> j.uid == u.uid && j.jtype == 1));
        u.fb_video = String.valueOf(count(state.posts, j -> j.uid == u.uid && j.jtype == 2));
        u.fb_evaluating = String.valueOf(count(state.posts, j -> j.uid == u.uid && j.jtype == 3));
        u.fb_wd = String.valueOf(count(state.posts, j -> j.uid == u.uid && j.jtype == 4));
        u.fb_sc = String.valueOf(set(state.postFavourites, u.uid).size());
        u.pro_sc = String.valueOf(set(state.productFavourites, u.uid).size());
        u.wantBuy = String.valueOf(set(state.wishes, u.uid).size());
        u.proNum2 = count(state.products, pr -> pr.uid == u.uid && state.offline.contains(pr.id));
        u.proNum3 = count(state.products, pr -> pr.uid == u.uid && !state.offline.contains(pr.id));
        u.advert = state.adverts;
        return u;
    }

    private MockResponse userAction(String action, Map<String, String> p, Map<String, byte[]> files) {
        User user = byToken(p.get("token"));
        if (user == null) return text(403, "请重新登录");
        switch (action) {
            case "userinfo":
                return json(member(user));
            case "updateuname":
                String name = p.get("name");
                if (empty(name) || find(state.users, u -> u.uName.equals(name) && u != user) != null) {
                    return text("用户名已存在");
                }
                user.uName = name;
                return text("修改成功");
            case "updatepwd":
                if (empty(p.get("newpwd"))) return text("新密码不能为空");
                state.passwords.put(user.uid, p.get("newpwd"));
                return text("修改成功");
            case "uppic":
                if (!files.containsKey("file1")) return text("没有图片");
                user.headerImg = upload("ok.jpg", files.get("file1"));
                return text(base + user.headerImg);
            case "scpro":
                if ("get".equals(p.get("type"))) {
                    return text(set(state.productFavourites, user.uid).contains(toInt(p.get("pid"))) ? "1" : "0");
                }
                return favourite(state.productFavourites, user, p.get("type"), p.get("pid"));
            case "wish":
                set(state.wishes, user.uid).add(toInt(p.get("pid")));
                return text("ok");
            case "member_sign":
            case "member_point":
                return json(points(user, action.equals("member_sign")));
            case "addmessage":
                MessageBean added = addMessage(p.get("jid"), user, p.get("content"));
                return text(added == null ? "发布失败" : "{\"code\":" + added.message_id + ",\"msg\":\"留言成功\"}");
            case "replaymessage":
                MessageBean replied = addReply(p.get("message_id"), user, p.get("message_user_id"), p.get("replay_content"));
                return text(replied == null ? "发布失败" : "{\"code\":" + replied.message_id + ",\"msg\":\"回复成功\"}");
            case "mymessage":
                List<MessageBean> mine = state.messages.stream()
                        .filter(m -> { JlListBean j = post(m.jl_id); return j != null && j.uid == user.uid; })
                        .map(this::message).collect(Collectors.toList());
                return json(result(mine));
            case "sysmessage":
                return json(result(state.notices));
            default:
                return text(404, "未知操作");
        }
    }

    private MemberPoint points(User user, boolean sign) {
        Points points = state.points.computeIfAbsent(user.uid, k -> new Points());
        String today = LocalDate.now().toString();
        String[] values = state.pointValues.split(",");
        String yesterday = LocalDate.now().minusDays(1).toString();
        if (!today.equals(points.lastSign) && !yesterday.equals(points.lastSign)) points.days = 0;
        if (sign && !today.equals(points.lastSign)) {
            points.days++;
            points.jifen += Integer.parseInt(values[Math.min(points.days, values.length) - 1]);
            points.lastSign = today;
        }
        MemberPoint answer = new MemberPoint();
        answer.jifen = String.valueOf(points.jifen);
        answer.days = String.valueOf(points.days);
        answer.sign = today.equals(points.lastSign) ? 1 : 0;
        answer.point = state.pointValues;
        answer.pro_img = state.pointImg;
        return answer;
    }

    private MockResponse favourite(Map<Integer, Set<Integer>> favourites, User user, String type, String id) {
        if (user == null || post(id) == null && find(state.products, pr -> String.valueOf(pr.id).equals(id)) == null) {
            return text("操作失败");
        }
        if ("del".equals(type)) {
            set(favourites, user.uid).remove(toInt(id));
            return text("取消收藏成功");
        }
        set(favourites, user.uid).add(toInt(id));
        return text("收藏成功");
    }

    // ---- posts and messages

    private MockResponse dataAction(String action, Map<String, String> p) {
        switch (action) {
            case "log":
                state.crashLogs.add(p.get("err"));
                return text("ok");
            case "jlreplay":
                MessageBean message = find(state.messages, m -> m.message_id.equals(p.get("id")));
                return message == null ? text(404, "没有留言") : json(message(message));
            case "searchlabel":
                return json(items(state.labels));
            case "searchtable":
                String text = p.getOrDefault("text", "");
                List<SearchBean> found = new ArrayList<>();
                for (SearchBean label : state.labels) if (label.stitle.contains(text)) found.add(label);
                for (JlListBean j : state.posts) {
                    if (j.jtitle.contains(text)) {
                        SearchBean bean = new SearchBean();
                        bean.stitle = j.jtitle;
                        bean.type = 1;
                        found.add(bean);
                    }
                }
                return json(items(found));
            case "banner":
                return json(result(state.banners.getOrDefault(toInt(p.get("tid")), new ArrayList<>())));
            case "jllist":
                int type = toInt(p.get("type"));
                int page = Math.max(1, toInt(p.get("page")));
                List<JlListBean> posts = new ArrayList<>();
                for (int i = state.posts.size() - 1; i >= 0; i--) {
                    JlListBean j = state.posts.get(i);
                    if (j.jtype == type && (empty(p.get("uid")) || "0".equals(p.get("uid")) || String.valueOf(j.uid).equals(p.get("uid")))) {
                        posts.add(post(j));
                    }
                }
                return json(result(posts.subList(Math.min(posts.size(), (page - 1) * 18), Math.min(posts.size(), page * 18))));
            case "jlcontent":
            case "jlmessage":
                JlListBean post = post(p.get("id"));
                if (post == null) return text(404, "没有内容");
                Map<String, Object> answer = new LinkedHashMap<>();
                Map<String, Object> result = new LinkedHashMap<>();
                answer.put("result", result);
                answer.put("scsum", state.postFavourites.values().stream().filter(s -> s.contains(post.jid)).count());
                answer.put("sc", set(state.postFavourites, toInt(p.get("uid"))).contains(post.jid) ? 1 : 0);
                if (action.equals("jlcontent")) {
                    if ("1".equals(p.get("hit"))) post.hit++;
                    result.put("jlList", List.of(post(post)));
                } else {
                    List<MessageBean> list = new ArrayList<>();
                    for (MessageBean m : state.messages) if (m.jl_id.equals(String.valueOf(post.jid))) list.add(0, message(m));
                    result.put("messageList", list);
                    answer.put("plsum", String.valueOf(list.size()));
                }
                return json(answer);
            default:
                return text(404, "未知操作");
        }
    }

    private JlListBean post(String jid) {
        return find(state.posts, j -> String.valueOf(j.jid).equals(jid));
    }

    /** The post with its author's name, picture, VIP level and shop. */
    private JlListBean post(JlListBean j) {
        User author = user(String.valueOf(j.uid));
        if (author != null) {
            j.member_name = author.uName;
            j.headImg = author.headerImg;
            j.vip = author.vip;
            j.sj = author.sj;
        }
        return j;
    }

    /** The message with its author's and repliers' names and pictures. */
    private MessageBean message(MessageBean m) {
        User author = user(m.member_id);
        if (author != null) {
            m.member_name = author.uName;
            m.headImg = author.headerImg;
        }
        JlListBean post = post(m.jl_id);
        if (post != null) m.jl_title = post.jtitle;
        for (ReplayBean r : m.replay) {
            User replier = user(r.repaly_uid);
            if (replier != null) {
                r.repaly_name = replier.uName;
                r.replay_img = replier.headerImg;
            }
        }
        return m;
    }

    private MessageBean addMessage(String jid, User user, String content) {
        if (user == null || post(jid) == null || empty(content)) return null;
        MessageBean m = new MessageBean();
        m.message_id = String.valueOf(state.messages.stream().mapToInt(x -> toInt(x.message_id)).max().orElse(0) + 1);
        m.member_id = String.valueOf(user.uid);
        m.jl_id = jid;
        m.content = content;
        m.addTime = LocalDate.now().toString();
        m.message_state = 0;
        m.replay = new ArrayList<>();
        state.messages.add(m);
        return m;
    }

    private MessageBean addReply(String messageId, User user, String toUid, String content) {
        MessageBean m = find(state.messages, x -> x.message_id.equals(messageId));
        User to = user(toUid);
        if (m == null || user == null || to == null || empty(content)) return null;
        ReplayBean r = new ReplayBean();
        r.repaly_uid = String.valueOf(user.uid);
        r.repaly_mark = "回复 " + to.uName;
        r.replay_content = content;
        r.replay_date = LocalDate.now().toString();
        r.replay_state = 0;
        m.replay.add(r);
        return m;
    }

    private MockResponse publishVideo(Map<String, String> p, Map<String, byte[]> files) {
        User user = byToken(p.get("token"));
        if (user == null) return text(403, "请重新登录");
        if (empty(p.get("jltitle"))) return text("标题不能为空");
        String old = p.getOrDefault("old", "");
        JlListBean j = empty(old) ? null
                : find(state.posts, x -> x.uid == user.uid && x.jvideo != null && old.endsWith(x.jvideo.get(0).video));
        boolean edit = j != null;
        if (!edit) {
            if (!files.containsKey("video")) return text("没有视频");
            j = new JlListBean();
            j.jid = state.posts.stream().mapToInt(x -> x.jid).max().orElse(0) + 1;
            j.uid = user.uid;
            j.jtype = 2;
            j.jaddtime = LocalDate.now().toString();
            j.jpic = new ArrayList<>();
            j.jvideo = new ArrayList<>(List.of(new JlVideoBean()));
            state.posts.add(j);
        }
        j.jtitle = p.get("jltitle");
        j.jcontent = p.getOrDefault("jlcontent", "");
        JlVideoBean video = j.jvideo.get(0);
        if (files.containsKey("video")) video.video = upload("video.mp4", files.get("video"));
        if (files.containsKey("video_img")) {
            video.img = upload("cover.jpg", files.get("video_img"));
            if (j.jpic.isEmpty()) j.jpic.add(new JlPicBean());
            j.jpic.get(0).img = video.img;
            try {
                java.awt.image.BufferedImage cover = ImageIO.read(new ByteArrayInputStream(files.get("video_img")));
                if (cover != null) {
                    video.width = cover.getWidth();
                    video.height = cover.getHeight();
                }
            } catch (IOException ignored) {
                // a cover that can't be read keeps the old size
            }
        }
        return text(edit ? "修改成功" : "发布成功");
    }

    private MockResponse order(Map<String, String> p) {
        User user = user(p.get("uid"));
        String type = p.getOrDefault("type", "");
        ProductBean product = find(state.products, pr -> String.valueOf(pr.id).equals(p.get("oid")));
        if (user == null || !type.contains("vip") && product == null) return text(404, "订单不存在");
        String subject = type.contains("vip") ? "VIP会员" : product.title;
        String amount = type.contains("vip") ? state.vipPrice : product.price;
        String order = "out_trade_no=" + (state.orders.size() + 1) + "&uid=" + user.uid + "&type=" + type
                + "&subject=" + subject + "&total_amount=" + amount;
        state.orders.add(order);
        return text(order);
    }

    // ---- helpers

    private String upload(String name, byte[] data) {
        String path = "/upload/" + (state.uploads.size() + 1) + "_" + name;
        state.uploads.put(path, data);
        return path;
    }

    private static Map<String, Object> result(Object list) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", list);
        return map;
    }

    private static Map<String, Object> items(Object list) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("item", list);
        return map;
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) if (test.test(t)) return t;
        return null;
    }

    private static <T> int count(List<T> list, Predicate<T> test) {
        return (int) list.stream().filter(test).count();
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** JSON, with the pictures, videos and pages the data names pointed at this server. */
    private MockResponse json(Object body) {
        String json = gson.toJson(body).replaceAll("\"(/(pic|upload|video|web)/)", "\"" + base + "$1");
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json);
    }

    private static MockResponse text(String body) {
        return text(200, body);
    }

    private static MockResponse text(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    /** A placeholder picture: one solid colour, chosen by the name. */
    private static MockResponse picture(String path) {
        int rgb = path.hashCode() & 0xFFFFFF;
        int size = 64;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(png.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    /** Form fields of a urlencoded or multipart body; file parts go to files. */
    private static void readForm(RecordedRequest request, Map<String, String> fields, Map<String, byte[]> files) {
        String type = request.getHeader("Content-Type");
        if (type == null) return;
        byte[] body = request.getBody().readByteArray();
        try {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } else if (type.startsWith("multipart/form-data")) {
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                String all = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                    int headerEnd = part.indexOf("\r\n\r\n");
                    if (headerEnd < 0) continue;
                    String headers = part.substring(0, headerEnd);
                    byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                    if (!name.find()) continue;
                    if (headers.contains("filename=")) {
                        files.put(name.group(1), content);
                    } else {
                        fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
