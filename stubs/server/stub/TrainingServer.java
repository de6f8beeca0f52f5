/*
 * Stand-in for the app's own training server (the backend behind R.string.base_url), which can't be
 * had. A plain JDK HttpServer on 127.0.0.1 serving every endpoint of com.sydaria.omc.api.* under
 * /omc/ with real logic over in-memory state, loaded fresh from stubs/data/seed.json at each start;
 * files under /omc/files/ come from stubs/data/files (uploads from a temp dir). The SMS gateway is
 * stood in for by printing each code on the console (and smsCode(mobile)).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests enter through exchange, which strips /omc/ and either passes files/ paths to serveFile
 * or parses query and body fields into a Req for the handler that routes() registered. Handlers
 * run one at a time under the server's monitor and share the tables and code maps. A thrown Fail
 * becomes {success:false, root:message} with status 200, any other runtime exception a 500, and an
 * unknown path a 404. load() needs baseUrl set first, because it turns seed strings starting with
 * files/ into absolute URLs. It also turns keys ending in OffsetHours into stamps that many hours
 * from start-up. User QR images are drawn on request.
 */
public final class TrainingServer {

    private static final String BASE = "/omc/";
    private static final Path DATA = Paths.get("stubs", "data");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern USER_QR = Pattern.compile("qrcode/user-(\\d+)\\.png");

    private final HttpServer http;
    private final String baseUrl;
    private final Path uploads;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, Function<Req, JsonElement>> routes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, String> openCodes = new HashMap<>();
    private final Random random = new Random();

    private TrainingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
        uploads = Files.createTempDirectory("omc-uploads");
        load();
        routes();
        http.createContext(BASE, this::exchange);
        http.start();
    }

    public static TrainingServer start(int port) {
        try {
            return new TrainingServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        try {
            Files.walk(uploads).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** The last code "sent" by SMS to this mobile (null when none). */
    public synchronized String smsCode(String mobile) {
        return sentCodes.get(mobile);
    }

    public synchronized void setVersion(String field, String value) { t("version").get(0).addProperty(field, value); } // tests: an update to offer

    public static void main(String[] args) {
        TrainingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18731);
        System.out.println("训练服务器替身已启动：" + server.baseUrl);
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // AccountApi
        on("login.action", this::login);
        on("personal/mobile/regist/verificationCode/send.action", r -> sendCode(r, true));
        on("personal/verificationCode/send_verification_code.action", r -> sendCode(r, false));
        on("personal/mobile/regist.action", this::register);
        on("personal/newUpdatePwd/update_Password.action", this::resetPassword);
        on("personal/update_pwd.action", this::resetPassword);
        on("personal/set_channelId.action", r -> {
            JsonObject u = user(r, "userId");
            u.addProperty("channelId", r.need("channelId", "推送通道ID为空"));
            return ok("推送通道已绑定");
        });
        on("get_app_version.action", r -> t("version").get(0).deepCopy());
        // HospitalCategoryApi
        on("personal/hospital/search_list.action", r -> arr(t("hospitals"), JsonObject::deepCopy));
        on("studydata/category/search_list.action", r -> arr(where("categories",
                c -> eq(c, "hospitalId", or(r.get("hospitalId"), "-1"))), JsonObject::deepCopy));
        // HomeApi
        on("personal/banner/search_banner.action", r -> arr(t("banners"), JsonObject::deepCopy));
        on("studydata/search_studydata.action", this::searchCourses);
        on("personal/upload_user_photo.action", this::uploadPhoto);
        on("admin/statistics/statistics_num.action", this::statistics);
        on("personal/news/list.action", this::news);
        on("personal/update_user_info.action", this::updateUserInfo);
        on("personal/university/createSign/tblsignuser_check.action", this::signCheck);
        on("personal/university/createSign/create_signuser.action", this::signCreate);
        on("personal/public/exam/exam_list.action", r -> {
            String uid = r.get("userId");
            return page(sorted(where("exams", e -> eq(e, "hospitalId", or(r.get("hospitalId"), "-1"))), "createTime"),
                    r, e -> examOut(e, uid));
        });
        // PersonalApi
        on("personal/user_info.action", this::userInfo);
        on("personal/search_personal_studydata.action", this::personalCourses);
        on("personal/search_user_exam.action", r -> {
            JsonObject u = user(r, "userId");
            String uid = s(u, "userId");
            return page(sorted(where("exams", e -> eq(e, "hospitalId", s(u, "hospitalId"))
                    || !papers(uid, s(e, "id")).isEmpty()), "beginOpenTime"), r, e -> examOut(e, uid));
        });
        on("personal/search_exampaper.action", r -> {
            String uid = s(user(r, "userId"), "userId");
            return page(sorted(where("papers", p -> eq(p, "userId", uid)), "beginExamTime"), r, this::paperOut);
        });
        on("personal/feedback/create_feed_back.action", r -> {
            JsonObject u = user(r, "userId");
            stamp(insert("feedbacks", "id", "userId", s(u, "userId"),
                    "content", r.need("content", "反馈内容不能为空")), "createTime", System.currentTimeMillis());
            return ok("提交成功，感谢您的反馈");
        });
        on("personal/university/querySign/search_signlist.action", this::signList);
        on("personal/qRCode/search_qRCode.action", r ->
                ok(baseUrl + "files/qrcode/user-" + s(user(r, "userId"), "userId") + ".png"));
        on("personal/search_notice.action", r -> {
            String hid = r.get("userId") == null ? null : s(user(r, "userId"), "hospitalId");
            return page(sorted(where("notices", n -> eq(n, "hospitalId", "-1") || eq(n, "hospitalId", hid)),
                    "createTime"), r, JsonObject::deepCopy);
        });
        on("personal/apply4hospital/applyRecord.action", this::bindRecord);
        on("personal/apply4hospital/apply.action", this::bindApply);
        on("personal/apply4hospital/cancel.action", this::bindCancel);
        // StudyDataApi
        on("studydata/studydata_detail.action", r -> {
            JsonObject c = course(r, "id");
            c.addProperty("viewNum", l(c, "viewNum") + 1);
            String uid = optionalUserId(r);
            return success(courseOut(c, uid));
        });
        on("studydata/search_comment.action", r -> {
            String cid = s(course(r, "tblStudyDataId"), "id");
            return page(sorted(where("comments", c -> eq(c, "tblStudyDataId", cid)), "createTime"), r, this::commentOut);
        });
        on("studydata/create_comment.action", r -> {
            JsonObject u = user(r, "userId");
            JsonObject c = insert("comments", "id", "tblStudyDataId", s(course(r, "tblStudyDataId"), "id"),
                    "userId", s(u, "userId"), "content", r.need("content", "评论内容不能为空"));
            stamp(c, "createTime", System.currentTimeMillis());
            return success(commentOut(c));
        });
        on("studydata/create_marking.action", this::marking);
        on("personal/update_point_status.action", r -> toggle(r, "points", "pointStatus", "点赞成功", "已取消点赞"));
        on("personal/update_collect_status.action", r -> toggle(r, "collects", "collectStatus", "收藏成功", "已取消收藏"));
        on("personal/get_user_studydata.action", r -> {
            String uid = s(user(r, "userId"), "userId");
            JsonObject c = course(r, "tblStudyDataId");
            if (s(c, "pdfName") == null) throw new Fail("该课程没有PDF文档");
            JsonObject st = study(uid, s(c, "id"));
            JsonObject o = ok(null);
            o.addProperty("studiedSeqNum", st == null ? 0 : l(st, "seqNum"));
            o.addProperty("pdfName", s(c, "pdfName"));
            return o;
        });
        on("personal/create_user_study.action", this::createStudy);
        on("personal/user_exam_detail.action", r -> {
            JsonObject e = find("exams", "id", r.need("id", "考试ID为空"));
            if (e == null) throw new Fail("考试不存在");
            return success(examOut(e, optionalUserId(r)));
        });
    }

    private JsonElement login(Req r) {
        String mobile = r.need("j_username", "请输入手机号");
        String password = r.need("j_password", "请输入密码");
        JsonObject u = find("users", "mobile", mobile);
        if (u == null) throw new Fail("该手机号未注册");
        if (!password.equals(s(u, "password"))) throw new Fail("密码错误");
        JsonObject user = new JsonObject();
        for (String k : new String[]{"userId", "mobile", "trueName", "nickName", "userHeader", "hospitalId"}) {
            user.addProperty(k, s(u, k));
        }
        user.addProperty("hospitalName", hospitalName(s(u, "hospitalId")));
        JsonObject o = ok("登录成功");
        o.add("user", user);
        return o;
    }

    private JsonElement sendCode(Req r, boolean forRegister) {
        String mobile = r.need("mobile", "手机号为空");
        if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        boolean known = find("users", "mobile", mobile) != null;
        if (forRegister && known) throw new Fail("该手机号已注册");
        if (!forRegister && !known) throw new Fail("该手机号未注册");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sentCodes.put(mobile, code);
        openCodes.put(mobile, code);
        System.out.println("[短信] " + mobile + " 验证码：" + code);
        return ok("验证码已发送");
    }

    /** A code is good once, for the mobile it was sent to. */
    private void checkCode(String mobile, Req r) {
        String code = r.need("code", "请输入验证码");
        String open = openCodes.get(mobile);
        if (open == null) throw new Fail("请先获取验证码");
        if (!open.equals(code)) throw new Fail("验证码错误");
        openCodes.remove(mobile);
    }

    private JsonElement register(Req r) {
        String mobile = r.need("mobile", "手机号为空");
        String trueName = r.need("trueName", "真实姓名为空");
        String password = r.need("password", "密码为空");
        if (find("users", "mobile", mobile) != null) throw new Fail("该手机号已注册");
        checkCode(mobile, r);
        insert("users", "userId", "mobile", mobile, "trueName", trueName, "nickName", trueName,
                "password", password, "admin", false);
        return ok("注册成功");
    }

    private JsonElement resetPassword(Req r) {
        String mobile = r.need("mobile", "手机号为空");
        String password = r.need("newPwd", "新密码为空");
        JsonObject u = find("users", "mobile", mobile);
        if (u == null) throw new Fail("该手机号未注册");
        checkCode(mobile, r);
        u.addProperty("password", password);
        return ok("密码修改成功");
    }

    private JsonElement uploadPhoto(Req r) {
        if (r.file == null || !"files".equals(r.fileField)) throw new Fail("请选择要上传的头像");
        String ext = r.fileName == null ? "" : r.fileName.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String name = "photo-" + System.currentTimeMillis() + "-" + random.nextInt(1000) + (ext.isEmpty() ? ".jpg" : ext);
        try {
            Files.createDirectories(uploads.resolve("userphoto"));
            Files.write(uploads.resolve("userphoto").resolve(name), r.file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only the name: the app puts its photo base address before it and sends it to update_user_info.
        return ok(name);
    }

    private JsonElement updateUserInfo(Req r) {
        JsonObject u = user(r, "userId");
        String photo = r.need("photo", "头像为空");
        u.addProperty("userHeader", photo.startsWith("http") ? photo : baseUrl + "files/userphoto/" + photo);
        return ok("修改成功");
    }

    private JsonElement userInfo(Req r) {
        JsonObject u = user(r, "userId");
        JsonObject o = ok(null);
        for (String k : new String[]{"departmentName", "appointmentDutyName", "professionalDutyName", "nurseLevel", "employeeCategoryDis"}) {
            o.addProperty(k, s(u, k));
        }
        o.addProperty("dataDictValue", or(hospitalName(s(u, "hospitalId")), "未绑定医院"));
        return o;
    }

    private JsonElement statistics(Req r) {
        String uid = s(user(r, "userId"), "userId");
        int studied = 0, finished = 0;
        for (JsonObject c : t("courses")) {
            int p = progress(uid, c);
            if (p >= 0) studied++;
            if (p == 100) finished++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("studyNum", studied);
        o.addProperty("finishNum", finished);
        o.addProperty("collectNum", count("collects", "userId", uid));
        o.addProperty("commentNum", count("comments", "userId", uid));
        o.addProperty("examNum", papers(uid, null).size());
        o.addProperty("signNum", count("signs", "userId", uid));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** News pages count from 0 (page/rows), unlike the other lists. */
    private JsonElement news(Req r) {
        int size = r.num("rows", 10), index = r.num("page", 0);
        List<JsonObject> rows = sorted(t("news"), "createTime");
        JsonObject o = new JsonObject();
        o.add("content", arr(slice(rows, index * size, size), JsonObject::deepCopy));
        o.addProperty("totalElements", rows.size());
        o.addProperty("number", index);
        o.addProperty("size", size);
        return o;
    }

    // ---------------------------------------------------------------- courses

    /** Home and search: hospitalId (-1 or missing = public courses), categoryId, keyWordSearch, sortType. */
    private JsonElement searchCourses(Req r) {
        String hid = or(r.get("hospitalId"), "-1"), cat = r.get("categoryId"), key = r.get("keyWordSearch");
        List<JsonObject> rows = where("courses", c -> eq(c, "hospitalId", hid)
                && (cat == null || eq(c, "categoryId", cat))
                && (key == null || s(c, "name").contains(key) || or(s(c, "detail"), "").contains(key)));
        sortCourses(rows, r.get("sortType"));
        return page(rows, r, c -> courseOut(c, null));
    }

    /**
     * The user's courses (own hospital and public ones). classification 1 = own hospital, 2 = public;
     * type 0 = document, 1 = video; status 0 = not started, 1 = studying, 2 = finished;
     * requiredStatus 1 = required ones; collectStatus 1 = collected ones; sortType 2 date, 3 views, 4 comments.
     */
    private JsonElement personalCourses(Req r) {
        JsonObject u = user(r, "userId");
        String uid = s(u, "userId"), hid = or(r.get("hospitalId"), s(u, "hospitalId")), cls = r.get("classification");
        String type = r.get("type"), status = r.get("status");
        List<JsonObject> rows = where("courses", c -> {
            boolean own = eq(c, "hospitalId", hid), open = eq(c, "hospitalId", "-1");
            if ("1".equals(cls) ? !own : "2".equals(cls) ? !open : !(own || open)) return false;
            if (type != null && !eq(c, "type", type)) return false;
            if ("1".equals(r.get("requiredStatus")) && !eq(c, "requiredStatus", "1")) return false;
            if ("1".equals(r.get("collectStatus")) && !has("collects", uid, s(c, "id"))) return false;
            int p = progress(uid, c);
            return status == null || status.equals(p < 0 ? "0" : p == 100 ? "2" : "1");
        });
        sortCourses(rows, r.get("sortType"));
        return page(rows, r, c -> courseOut(c, uid));
    }

    private void sortCourses(List<JsonObject> rows, String sortType) {
        Comparator<JsonObject> byDate = Comparator.comparingLong(c -> -l(c, "createTime"));
        Comparator<JsonObject> cmp = "3".equals(sortType) ? Comparator.comparingLong(c -> -l(c, "viewNum"))
                : "4".equals(sortType) ? Comparator.comparingInt(c -> -count("comments", "tblStudyDataId", s(c, "id"))) : byDate;
        rows.sort(cmp.thenComparing(byDate));
    }

    /** A course as every model reading one wants it; the per-user flags only when uid is given. */
    private JsonObject courseOut(JsonObject c, String uid) {
        JsonObject o = c.deepCopy();
        String id = s(c, "id");
        String avg = scoreAvg(id);
        o.addProperty("tblStudyDataId", id);
        o.addProperty("scoreAvg", avg);
        o.addProperty("avgScore", avg);
        o.addProperty("commentNum", count("comments", "tblStudyDataId", id));
        o.addProperty("pointNum", count("points", "tblStudyDataId", id));
        o.addProperty("collectNum", count("collects", "tblStudyDataId", id));
        o.addProperty("attachUrl", s(c, "attachUrlShow"));
        o.addProperty("fileName", s(c, "pdfName"));
        if (uid != null) {
            o.addProperty("progress", String.valueOf(Math.max(0, progress(uid, c))));
            o.addProperty("collectStatus", has("collects", uid, id) ? "1" : "0");
            o.addProperty("pointStatus", has("points", uid, id) ? "1" : "0");
            o.addProperty("isScore", has("marks", uid, id) ? "1" : "0");
        }
        return o;
    }

    private String scoreAvg(String courseId) {
        List<JsonObject> marks = where("marks", m -> eq(m, "tblStudyDataId", courseId));
        double sum = 0;
        for (JsonObject m : marks) sum += d(m, "score");
        return String.format(Locale.ROOT, "%.1f", marks.isEmpty() ? 0 : sum / marks.size());
    }

    /**
     * Progress rule: a PDF course counts the page last reported (seqNum, 1-based) against its page count
     * (pdfPages), a video course the summed study time (cousumeTime, seconds) against its length
     * (videoSeconds). Whole percent capped at 100, so "100" = finished: the PDF's last page was
     * reached, or the video was studied for its full length. -1 = never studied.
     */
    private int progress(String uid, JsonObject c) {
        JsonObject st = study(uid, s(c, "id"));
        if (st == null) return -1;
        boolean pdf = s(c, "pdfName") != null;
        long done = l(st, pdf ? "seqNum" : "studyTime"), all = l(c, pdf ? "pdfPages" : "videoSeconds");
        return all <= 0 ? 0 : (int) Math.min(100, done * 100 / all);
    }

    private JsonObject study(String uid, String courseId) {
        return first(where("studies", x -> eq(x, "userId", uid) && eq(x, "tblStudyDataId", courseId)));
    }

    private JsonElement createStudy(Req r) {
        String uid = s(user(r, "userId"), "userId"), cid = s(course(r, "tblStudyDataId"), "id");
        JsonObject st = study(uid, cid);
        if (st == null) {
            st = insert("studies", "id", "userId", uid, "tblStudyDataId", cid, "seqNum", 0, "studyTime", 0);
        }
        if (r.get("seqNum") != null) st.addProperty("seqNum", Math.max(0, r.num("seqNum", 0)));
        st.addProperty("studyTime", l(st, "studyTime") + Math.max(0, r.num("cousumeTime", 0)));
        stamp(st, "updateTime", System.currentTimeMillis());
        return ok("学习记录已保存");
    }

    /** One mark per user and course, 0 to 10; the average is over all marks of the course. */
    private JsonElement marking(Req r) {
        String uid = s(user(r, "userId"), "userId"), cid = s(course(r, "tblStudyDataId"), "id");
        double score;
        try {
            score = Double.parseDouble(r.need("score", "请先评分"));
        } catch (NumberFormatException e) {
            throw new Fail("评分格式不正确");
        }
        if (score < 0 || score > 10) throw new Fail("评分需在0到10分之间");
        if (has("marks", uid, cid)) throw new Fail("亲，您已经评过分啦");
        insert("marks", "id", "userId", uid, "tblStudyDataId", cid, "score", score);
        return ok("评分成功，平均分" + scoreAvg(cid));
    }

    private JsonElement toggle(Req r, String table, String statusKey, String onText, String offText) {
        String uid = s(user(r, "userId"), "userId"), cid = s(course(r, "id"), "id");
        boolean on = !t(table).removeIf(x -> eq(x, "userId", uid) && eq(x, "tblStudyDataId", cid));
        if (on) insert(table, null, "userId", uid, "tblStudyDataId", cid);
        JsonObject o = ok(on ? onText : offText);
        o.addProperty(statusKey, on ? 1 : 0);
        o.addProperty(statusKey.replace("Status", "Num"), count(table, "tblStudyDataId", cid));
        return o;
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject u = find("users", "userId", s(c, "userId"));
        o.addProperty("trueName", u == null ? "匿名" : s(u, "trueName"));
        o.addProperty("photoShow", u == null ? null : s(u, "userHeader"));
        return o;
    }

    // ---------------------------------------------------------------- exams

    private List<JsonObject> papers(String uid, String examId) {
        return where("papers", p -> (uid == null || eq(p, "userId", uid)) && (examId == null || eq(p, "tblExamId", examId)));
    }

    private String paperStatus(JsonObject p, JsonObject exam) {
        return "0".equals(s(p, "status")) ? "考试中" : d(p, "examScore") >= d(exam, "passScore") ? "通过" : "未通过";
    }

    /** computeType 0/1/2 = not open yet / open / over; examSign 1 = the user may start it now. */
    private JsonObject examOut(JsonObject e, String uid) {
        JsonObject o = e.deepCopy();
        long now = System.currentTimeMillis();
        String computeType = now < l(e, "beginOpenTime") ? "0" : now > l(e, "endOpenTime") ? "2" : "1";
        List<JsonObject> taken = papers(uid, s(e, "id"));
        List<String> states = new ArrayList<>();
        for (JsonObject p : taken) states.add(paperStatus(p, e));
        o.addProperty("computeType", computeType);
        o.addProperty("examSecondShow", String.valueOf(l(e, "examSeconds") / 60));
        o.addProperty("userExamNum", taken.size());
        o.addProperty("statusShow", states.contains("通过") ? "通过" : states.contains("未通过") ? "未通过"
                : states.isEmpty() ? "未考试" : "考试中");
        o.addProperty("examSign", uid != null && "1".equals(computeType) && taken.size() < l(e, "examNum") ? 1 : 0);
        return o;
    }

    private JsonObject paperOut(JsonObject p) {
        JsonObject e = find("exams", "id", s(p, "tblExamId"));
        JsonObject o = p.deepCopy();
        o.addProperty("tblExamPaperId", s(p, "id"));
        o.addProperty("title", s(e, "title"));
        o.addProperty("fullScore", s(e, "fullScore"));
        o.addProperty("coverUrlShow", s(e, "coverUrlShow"));
        o.addProperty("examStatusShow", paperStatus(p, e));
        return o;
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject signCourse(Req r) {
        JsonObject c = find("signCourses", "iD", r.need("courseId", "签到课程ID为空"));
        if (c == null) throw new Fail("签到课程不存在");
        return c;
    }

    private JsonObject signOf(JsonObject course, String uid) {
        return first(where("signs", x -> eq(x, "courseId", s(course, "iD")) && eq(x, "userId", uid)));
    }

    /** ALREADY_SIGN when the user has a record, else NOT_START / OVERDUE / SURE_SIGN from the sign times. */
    private String signState(JsonObject course, JsonObject user) {
        if (!eq(course, "hospitalId", s(user, "hospitalId"))) {
            throw new Fail("您不是" + hospitalName(s(course, "hospitalId")) + "的职工，不能签到");
        }
        long now = System.currentTimeMillis();
        return signOf(course, s(user, "userId")) != null ? "ALREADY_SIGN"
                : now < l(course, "signStart") ? "NOT_START" : now > l(course, "signEnd") ? "OVERDUE" : "SURE_SIGN";
    }

    private JsonObject signOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("courseHospitalName", hospitalName(s(c, "hospitalId")));
        return o;
    }

    private JsonElement signCheck(Req r) {
        JsonObject c = signCourse(r);
        JsonObject o = success(signOut(c));
        o.addProperty("signType", signState(c, user(r, "signUser")));
        return o;
    }

    private JsonElement signCreate(Req r) {
        JsonObject c = signCourse(r), u = user(r, "signUser");
        switch (signState(c, u)) {
            case "ALREADY_SIGN": throw new Fail(s(u, "trueName") + "已签到，请勿重复签到");
            case "NOT_START": throw new Fail("签到尚未开始");
            case "OVERDUE": throw new Fail("签到已结束");
            default:
                stamp(insert("signs", "id", "courseId", s(c, "iD"), "userId", s(u, "userId"),
                        "signAddress", r.need("signAddress", "签到地点为空"),
                        "signLat", or(r.get("signLat"), "0"), "signLng", or(r.get("signLng"), "0")),
                        "signTime", System.currentTimeMillis());
                return ok(s(u, "trueName") + "签到成功");
        }
    }

    private JsonElement signList(Req r) {
        JsonObject u = user(r, "signUser");
        String uid = s(u, "userId"), hid = or(r.get("hospitalId"), s(u, "hospitalId"));
        boolean admin = u.has("admin") && u.get("admin").getAsBoolean();
        return page(sorted(where("signCourses", c -> eq(c, "hospitalId", hid)), "courseStart"), r, c -> {
            JsonObject o = signOut(c), sign = signOf(c, uid);
            o.addProperty("signType", sign == null ? "noSign" : "yesSign");
            if (sign != null) {
                o.addProperty("signTimeShow", s(sign, "signTimeShow"));
                o.addProperty("signAddress", s(sign, "signAddress"));
            }
            o.addProperty("adminShow", admin);
            return o;
        });
    }

    // ---------------------------------------------------------------- hospital binding

    private JsonObject lastApply(String uid) {
        return first(sorted(where("applies", a -> eq(a, "userId", uid)), "createTime"));
    }

    /** Status "0" pending, "1" approved (the user is bound), "2" refused. */
    private JsonElement bindRecord(Req r) {
        JsonObject a = lastApply(s(user(r, "userId"), "userId"));
        if (a == null) return ok("null");
        JsonObject o = ok("");
        o.addProperty("id", s(a, "id"));
        o.addProperty("hospitalName", hospitalName(s(a, "hospitalId")));
        o.addProperty("createTime", l(a, "createTime"));
        o.addProperty("status", s(a, "status"));
        return o;
    }

    private JsonElement bindApply(Req r) {
        String uid = s(user(r, "userId"), "userId");
        JsonObject h = find("hospitals", "id", r.need("toHospitalId", "请选择要绑定的医院"));
        if (h == null) throw new Fail("医院不存在");
        JsonObject last = lastApply(uid);
        if (last != null && !"2".equals(s(last, "status"))) throw new Fail("已有绑定申请或已绑定医院，请先撤销");
        stamp(insert("applies", "id", "userId", uid, "hospitalId", s(h, "id"), "status", "0"),
                "createTime", System.currentTimeMillis());
        return ok("申请已提交，请等待" + s(h, "dataDictValue") + "审核");
    }

    private JsonElement bindCancel(Req r) {
        JsonObject a = find("applies", "id", r.need("id", "申请记录ID为空"));
        if (a == null) throw new Fail("申请记录不存在");
        t("applies").remove(a);
        JsonObject u = find("users", "userId", s(a, "userId"));
        if ("1".equals(s(a, "status")) && u != null && eq(u, "hospitalId", s(a, "hospitalId"))) {
            u.remove("hospitalId");
            return ok("已解除医院绑定");
        }
        return ok("已撤销申请");
    }

    // ---------------------------------------------------------------- state helpers

    private void on(String path, Function<Req, JsonElement> handler) {
        routes.put(path, handler);
    }

    private List<JsonObject> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : t(table)) if (test.test(o)) rows.add(o);
        return rows;
    }

    private int count(String table, String key, String value) {
        return where(table, x -> eq(x, key, value)).size();
    }

    private String hospitalName(String id) {
        return s(find("hospitals", "id", id), "dataDictValue");
    }

    /** Newest first by the given time key. */
    private static List<JsonObject> sorted(List<JsonObject> rows, String timeKey) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparingLong(o -> -l(o, timeKey)));
        return copy;
    }

    private JsonObject find(String table, String key, String value) {
        return first(where(table, o -> eq(o, key, value)));
    }

    private static JsonObject first(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private boolean has(String table, String uid, String courseId) {
        return !where(table, x -> eq(x, "userId", uid) && eq(x, "tblStudyDataId", courseId)).isEmpty();
    }

    private JsonObject user(Req r, String key) {
        JsonObject u = find("users", "userId", r.need(key, "用户ID为空"));
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** The id of the user named by userId, or null when the request has none. */
    private String optionalUserId(Req r) {
        return r.get("userId") == null ? null : s(user(r, "userId"), "userId");
    }

    private JsonObject course(Req r, String key) {
        JsonObject c = find("courses", "id", r.need(key, "课程ID为空"));
        if (c == null) throw new Fail("课程不存在");
        return c;
    }

    /** Adds a row; idKey (when not null) gets the next free number. Values: key, value pairs. */
    private JsonObject insert(String table, String idKey, Object... kv) {
        JsonObject o = new JsonObject();
        if (idKey != null) {
            long max = 0;
            for (JsonObject x : t(table)) max = Math.max(max, l(x, idKey));
            o.addProperty(idKey, String.valueOf(max + 1));
        }
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        t(table).add(o);
        return o;
    }

    /** Sets key = epoch ms and keyShow = the same time as the app shows it. */
    private static void stamp(JsonObject o, String key, long time) {
        o.addProperty(key, time);
        o.addProperty(key + "Show", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
    }

    private static String s(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static long l(JsonObject o, String key) {
        return (long) d(o, key);
    }

    private static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean eq(JsonObject o, String key, String value) {
        return value != null && value.equals(s(o, key));
    }

    private static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }

    private static JsonObject ok(String root) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("root", root);
        return o;
    }

    private static JsonObject success(JsonObject o) {
        o.addProperty("success", true);
        return o;
    }

    private static JsonArray arr(List<JsonObject> rows, Function<JsonObject, JsonObject> out) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(out.apply(o));
        return a;
    }

    private static List<JsonObject> slice(List<JsonObject> rows, int from, int size) {
        int start = Math.min(Math.max(0, from), rows.size());
        return rows.subList(start, Math.min(rows.size(), start + size));
    }

    /** A PageEntity: currentPage/pageSize or page/rows, pages from 1; no size = all rows. */
    private static JsonObject page(List<JsonObject> rows, Req r, Function<JsonObject, JsonObject> out) {
        int size = r.num("pageSize", r.num("rows", 0)), index = r.num("currentPage", r.num("page", 1));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("rows", arr(size > 0 ? slice(rows, (index - 1) * size, size) : rows, out));
        o.addProperty("total", rows.size());
        return o;
    }

    // ---------------------------------------------------------------- seed, HTTP, files

    private void load() throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(DATA.resolve("seed.json")), UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            JsonElement v = table.getValue();
            if (!v.isJsonArray() && !v.isJsonObject()) continue;
            for (JsonElement row : v.isJsonArray() ? v.getAsJsonArray() : Collections.singletonList(v)) {
                JsonObject o = row.getAsJsonObject();
                for (String k : new ArrayList<>(o.keySet())) {
                    JsonElement x = o.get(k);
                    if (k.endsWith("OffsetHours")) {
                        o.remove(k);
                        stamp(o, k.substring(0, k.length() - "OffsetHours".length()), now + (long) (x.getAsDouble() * 3600000L));
                    } else if (x.isJsonPrimitive() && x.getAsJsonPrimitive().isString() && x.getAsString().startsWith("files/")) {
                        o.addProperty(k, baseUrl + x.getAsString());
                    }
                }
                t(table.getKey()).add(o);
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            Req r = parse(ex);
            Function<Req, JsonElement> handler = routes.get(path);
            JsonElement out;
            int status = 200;
            if (handler == null) {
                status = 404;
                out = fail("接口不存在：" + path);
            } else {
                try {
                    synchronized (this) {
                        out = handler.apply(r);
                    }
                } catch (Fail f) {
                    out = fail(f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    out = fail("服务器内部错误");
                }
            }
            send(ex, status, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject fail(String message) {
        JsonObject o = ok(message);
        o.addProperty("success", false);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        byte[] body = null;
        Matcher m = USER_QR.matcher(rel);
        if (m.matches()) {
            JsonObject u;
            synchronized (this) {
                u = find("users", "userId", m.group(1));
            }
            if (u != null) body = qrPng(userQr(u));
        } else if (!rel.contains("..")) {
            for (Path dir : new Path[]{uploads, DATA.resolve("files")}) {
                if (Files.isRegularFile(dir.resolve(rel))) {
                    body = Files.readAllBytes(dir.resolve(rel));
                    break;
                }
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain;charset=UTF-8", "文件不存在".getBytes(UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(rel);
            send(ex, 200, type == null ? "application/octet-stream" : type, body);
        }
    }

    /** The user's sign-in QR: the JSON that CaptureActivity parses into a SignCourseBriefEntity. */
    private static String userQr(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "trueName", "hospitalId"}) o.addProperty(k, s(u, k));
        return GSON.toJson(o);
    }

    private static byte[] qrPng(String text) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** Fields of the query string and of a form-encoded or multipart body. */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = or(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else {
            form(new String(body, UTF_8), r);
        }
        return r;
    }

    private static void form(String text, Req r) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] dash = ("--" + boundary).getBytes(ISO_8859_1), gap = "\r\n\r\n".getBytes(ISO_8859_1);
        int at = indexOf(body, dash, 0);
        while (at >= 0) {
            int head = at + dash.length + 2, data = indexOf(body, gap, head), next;
            if (data < 0 || (next = indexOf(body, dash, data + 4)) < 0) return;
            String headers = new String(body, head, data - head, UTF_8);
            byte[] content = Arrays.copyOfRange(body, data + 4, Math.max(data + 4, next - 2));
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName != null) {
                r.file = content;
                r.fileField = name;
                r.fileName = fileName;
            } else if (name != null) {
                r.p.put(name, new String(content, UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A request's fields; blank values count as missing. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileField, fileName;

        String get(String key) {
            String v = p.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String need(String key, String message) {
            String v = get(key);
            if (v == null) throw new Fail(message);
            return v;
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** A refused request: answered as {success:false, root:message}. */
    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }
}
