/*
 * Part of the replacement servers (ReplacementServer), the stand-in for the RCE app server: the
 * login extras (AuthTask: codes, password reset and change, registration), login-state
 * subscriptions (PresenceTask), public services (PublicServiceTask) and the computer's screen
 * lock (DevicesManagerTask), over the ServerStore.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * A code "sent" by SMS goes nowhere: the store keeps it (ReplacementServer.getSentCode reads it)
 * for ten minutes. A right code gives a verify token, which one password reset or registration
 * of the same mobile or account uses up.
 */
final class AccountRoutes {
    /** Answer of a route this class does not serve. */
    static final JsonElement PASS = new JsonObject();
    static final long CODE_MILLIS = 10 * 60 * 1000L;
    private static final Random RANDOM = new Random();
    private final ServerStore store;

    /** A code sent to a mobile or account, and when. */
    static final class Code {
        final String code;
        final long sent = System.currentTimeMillis();

        Code(String code) {
            this.code = code;
        }
    }

    AccountRoutes(ServerStore store) {
        this.store = store;
    }

    /** The routes a user who is not logged in calls. */
    JsonElement open(Request r) {
        if (r.is("POST", "/user/resetpwd/send_code/*")) {
            account(r.segment(4));
            return sendCode(r.segment(4));
        }
        if (r.is("POST", "/user/register/send_code/*")) {
            if (store.accountByName(r.segment(4)) != null) {
                throw new Request.Failure(10121, "user exist");
            }
            return sendCode(r.segment(4));
        }
        if (r.is("POST", "/user/verify_code/*/*")) {
            Code sent = store.codes.get(r.segment(3));
            if (sent == null) {
                throw new Request.Failure(10118, "not send code yet");
            }
            if (System.currentTimeMillis() - sent.sent > CODE_MILLIS) {
                store.codes.remove(r.segment(3));
                throw new Request.Failure(10117, "verify code over time");
            }
            if (!sent.code.equals(r.segment(4))) {
                throw new Request.Failure(10120, "verify code error");
            }
            store.codes.remove(r.segment(3));
            String token = UUID.randomUUID().toString();
            store.verifyTokens.put(token, r.segment(3));
            return AppServerApi.object("code", token);
        }
        if (r.is("POST", "/user/reset_password")) {
            String name = r.required("user_name");
            ServerStore.Account account = account(name);
            verified(r, name);
            account.password = password(r, "new_password");
            account.failures = 0;
            account.lockedUntil = 0;
            return null;
        }
        if (r.is("POST", "/user/register")) {
            String tel = r.required("tel");
            String name = r.param("name");
            if (name == null || name.trim().isEmpty() || name.length() > 32) {
                throw new Request.Failure(10127, "name invalid format");
            }
            verified(r, tel);
            if (store.accountByName(tel) != null) {
                throw new Request.Failure(10121, "user exist");
            }
            return AppServerApi.object("id", store.addVisitor(name.trim(), tel, password(r, "password")));
        }
        return PASS;
    }

    /** The routes of a logged-in user, me. */
    JsonElement app(Request r, String me) {
        if (r.is("POST", "/user/change_password")) {
            ServerStore.Account account = store.accounts.get(me);
            if (!account.password.equals(r.param("old_password"))) {
                throw new Request.Failure(10126, "old password invalid");
            }
            account.password = password(r, "new_password");
            account.passwordSecurity = 1;
            return null;
        }
        if (r.is("POST", "/presence/subscribe") || r.is("POST", "/presence/unsubscribe")) {
            JsonArray data = new JsonArray();
            for (String id : r.ids("target_ids")) {
                Set<String> subscribers = store.presenceSubscribers.get(id);
                if (subscribers == null) {
                    subscribers = new HashSet<>();
                    store.presenceSubscribers.put(id, subscribers);
                }
                if (r.path.endsWith("unsubscribe")) {
                    subscribers.remove(me);
                    continue;
                }
                subscribers.add(me);
                for (String title : r.ids("titles")) {
                    String value = store.user(id).platforms.get(title);
                    JsonObject state = AppServerApi.object("title", title);
                    state.addProperty("value", value == null ? "offline" : value);
                    state.addProperty("updateDt", System.currentTimeMillis());
                    data.add(state);
                }
            }
            JsonObject result = AppServerApi.object("duration", r.number("duration", 0));
            if (Boolean.parseBoolean(r.param("fetch_data"))) {
                result.add("datas", data);
            }
            return result;
        }
        if (r.is("GET", "/apps/*")) {
            JsonObject service = store.publicServices.get(r.segment(2));
            if (service == null) {
                throw new Request.Failure(10100, "public service not found");
            }
            JsonObject reply = service.deepCopy();
            if (r.number("menu", 0) != 1) {
                reply.remove("menu");
            }
            return reply;
        }
        if (r.is("POST", "/user/multi_client/lock_screen") || r.is("POST", "/user/multi_client/unlock_screen")) {
            if (!"online".equals(store.user(me).platforms.get("Login_Status_PC"))) {
                throw new Request.Failure(10001, "computer not online");
            }
            store.user(me).settings.put("pc_lock_screen", String.valueOf(r.path.endsWith("/lock_screen")));
            return null;
        }
        return PASS;
    }

    private JsonElement sendCode(String to) {
        store.codes.put(to, new Code(String.format("%06d", RANDOM.nextInt(1000000))));
        return new JsonObject();
    }

    /** The account by its login name or mobile. */
    private ServerStore.Account account(String name) {
        ServerStore.Account account = store.accountByName(name);
        if (account == null) {
            throw new Request.Failure(10100, "user not found");
        }
        return account;
    }

    /** Uses up the request's verify token, which must prove the code sent to the name. */
    private void verified(Request r, String name) {
        String token = r.param("verify_token");
        if (token == null || !name.equals(store.verifyTokens.get(token))) {
            throw new Request.Failure(10119, "not verify code yet");
        }
        store.verifyTokens.remove(token);
    }

    private static String password(Request r, String name) {
        String password = r.param(name);
        if (password == null || password.length() < 6 || password.length() > 16) {
            throw new Request.Failure(10103, "password format error");
        }
        return password;
    }
}
