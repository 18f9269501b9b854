// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import static server.Store.fail;
import static server.Store.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** /Api/User/*: verification codes, accounts, profiles, friends and daily figures. */
final class Users {

    private static final Random RANDOM = new Random();
    private static final String[] AVATAR_COLORS = {"#E57373", "#64B5F6", "#81C784", "#FFB74D", "#BA68C8", "#4DB6AC"};

    private Users() {
    }

    static void register(Map<String, ReplacementServer.Handler> routes, Store st) {
        routes.put("/Api/User/GetVerifyCode", req -> {
            String phone = trim(req.str("mobile"));
            if (phone == null || !phone.matches("\\d{11}")) {
                return fail("请输入正确的11位手机号");
            }
            boolean registered = st.byPhone(phone) != null;
            if (req.num("isreset") == 1 && !registered) {
                return fail("该手机号未注册");
            }
            if (req.num("isreset") != 1 && registered) {
                return fail("该手机号已注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.codes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            Map<String, Object> r = ok();
            r.put("verifycode", code);
            return r;
        });
        routes.put("/Api/User/Register", req -> {
            String phone = trim(req.str("phone"));
            String password = req.str("password");
            if (phone == null || !phone.matches("\\d{11}")) {
                return fail("请输入正确的11位手机号");
            }
            if (password == null || password.isEmpty()) {
                return fail("请输入密码");
            }
            if (st.byPhone(phone) != null) {
                return fail("该手机号已注册");
            }
            Store.User u = new Store.User();
            u.userid = st.nextUserId++;
            u.phone = phone;
            u.password = password;
            u.originalpassword = password;
            u.nick = req.str("nickname") == null ? "" : req.str("nickname").trim();
            u.registertime = Store.now("yyyy-MM-dd HH:mm:ss");
            u.userpic = st.picture("/Files/avatar/" + u.userid + ".png",
                    AVATAR_COLORS[u.userid % AVATAR_COLORS.length], 120, 120);
            st.users.put(u.userid, u);
            return withUser(ok(), u);
        });
        routes.put("/Api/User/Login", req -> {
            Store.User u = st.byPhone(trim(req.str("phone")));
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (!u.password.equals(req.str("password"))) {
                return fail("密码错误");
            }
            return withUser(ok(), u);
        });
        routes.put("/Api/User/resetPassword", req -> {
            Store.User u = st.byPhone(trim(req.str("phone")));
            String password = req.str("newpassword");
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (password == null || password.isEmpty()) {
                return fail("新密码不能为空");
            }
            u.password = password;
            return ok();
        });
        routes.put("/Api/User/logout", req -> {
            Store.User u = st.user(req.num("userid"));
            if (u == null) {
                Map<String, Object> r = fail("用户不存在");
                r.put("code", -1);
                return r;
            }
            u.devicetoken = "";
            return ok();
        });
        routes.put("/Api/User/UpdateUserInfo", req -> {
            Store.User u = st.user(req.num("userid"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (req.has("nick")) {
                u.nick = req.str("nick");
            }
            if (req.has("signature")) {
                u.personalsignature = req.str("signature");
            }
            if (req.has("place")) {
                u.place = req.str("place");
            }
            if (req.has("gender")) {
                u.gender = req.str("gender");
            }
            Req.Part pic = req.file("userpic");
            if (pic != null && pic.bytes.length > 0) {
                String name = pic.filename.toLowerCase();
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
                String path = "/Files/upload/" + u.userid + "_" + st.nextUpload++ + "_"
                        + Long.toString(System.currentTimeMillis(), 36) + "." + ext;
                st.files.put(path, new Store.Blob("png".equals(ext) ? "image/png" : "image/jpeg", pic.bytes));
                u.userpic = Store.BASE + path;
            }
            return withUser(ok(), u);
        });
        routes.put("/Api/User/GetUserInfo", req -> {
            Store.User u = st.user(req.num("userid"));
            if (u == null) {
                return fail("用户不存在");
            }
            Map<String, Object> r = withUser(ok(), u);
            @SuppressWarnings("unchecked")
            Map<String, Object> info = (Map<String, Object>) r.get("userInfo");
            info.put("password", "");
            info.put("originalpassword", "");
            return r;
        });
        routes.put("/Api/User/AddFriend", req -> {
            Store.User u = st.user(req.num("userid"));
            Store.User friend = st.user(req.num("friendid"));
            if (u == null || friend == null) {
                return fail("用户不存在");
            }
            if (u == friend) {
                return fail("不能添加自己为好友");
            }
            if (u.friends.contains(friend.userid)) {
                return fail("你们已经是好友了");
            }
            u.friends.add(friend.userid);
            friend.friends.add(u.userid);
            return ok();
        });
        routes.put("/Api/User/SearchFriend", req -> {
            String query = trim(req.str("searchinfo"));
            if (query == null || query.isEmpty()) {
                return fail("请输入手机号或昵称");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                boolean match = u.phone.contains(query) || u.nick.toLowerCase().contains(query.toLowerCase());
                if (match && u.userid != req.num("userid")) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userid", u.userid);
                    row.put("searchresult", u.nick.isEmpty() ? u.phone : u.nick + "（" + u.phone + "）");
                    rows.add(row);
                }
            }
            if (rows.isEmpty()) {
                return fail("没有找到该用户");
            }
            Map<String, Object> r = ok();
            r.put("friendList", rows);
            return r;
        });
        routes.put("/Api/User/UpdatePassword", req -> {
            Store.User u = st.user(req.num("userid"));
            String password = req.str("newpassword");
            if (u == null) {
                return fail("用户不存在");
            }
            if (!u.password.equals(req.str("oldpassword"))) {
                return fail("原密码错误");
            }
            if (password == null || password.isEmpty()) {
                return fail("新密码不能为空");
            }
            u.password = password;
            Map<String, Object> r = withUser(ok(), u);
            r.put("message", "密码修改成功");
            return r;
        });
        routes.put("/Api/User/GetUserDailyInfo", req -> {
            Store.User u = st.user(req.num("userid"));
            if (u == null) {
                return fail("用户不存在");
            }
            Store.Day today = u.days.getOrDefault(LocalDate.now(), new Store.Day());
            Map<String, Object> daily = new LinkedHashMap<>();
            daily.put("userid", u.userid);
            daily.put("friendcount", u.friends.size());
            daily.put("lovecount", u.lovesReceived);
            daily.put("levelcount", Store.levelCount(u));
            daily.put("wordcount", u.throuth_score);
            daily.put("daily_levelcount", today.levels.size());
            daily.put("daily_wordcount", today.words);
            daily.put("days", Store.streak(u));
            daily.put("personalsignature", u.personalsignature);
            daily.put("picurl", u.userpic);
            Map<String, Object> r = ok();
            r.put("userinfodaily", daily);
            return r;
        });
    }

    private static Map<String, Object> withUser(Map<String, Object> result, Store.User u) {
        result.put("userInfo", Store.record(u));
        return result;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
