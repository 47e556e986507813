/*
 * Part of the replacement servers (ReplacementServer), the stand-in for the servers the IM module
 * talks to: the QR code routes. The app server's QR login (QRCodeTask) and the engine IM server's
 * group codes (ACServiceTask), written from their callers.
 */
package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.UnknownMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * A computer that waits to log in gets a login code from the server (issueLoginCode): the token
 * and the platform, as rce://login?token=…&amp;platform=…, which it shows as a QR picture for five
 * minutes. The phone of a logged-in user verifies the token it scanned (the computer then waits
 * for that user), confirms it (the computer is logged in as that user, the user's platform is
 * online, and the user is told) or resets it (the code is expired); /user/kickoff logs a platform
 * out (told too). Group codes are
 * rce://chat/group?targetId=…: /group/qrcode/get gives a member the code, /group/qrcode/check
 * gives a scanner the group, joining him to it.
 */
final class QrRoutes {
    static final long LOGIN_CODE_MILLIS = 5 * 60 * 1000L;
    private static final String IM_PATH = "/emm/support/im/v1";
    private static final int MEMBER_JOIN = 2;
    private final ServerStore store;
    private final Map<String, LoginCode> codes = new HashMap<>();

    /** A computer's code: who scanned it, whether it is used up, and till when it holds. */
    private static final class LoginCode {
        String platform;
        long expires = System.currentTimeMillis() + LOGIN_CODE_MILLIS;
        String scannedBy;
        String loggedIn;
    }

    QrRoutes(ServerStore store) {
        this.store = store;
    }

    /** A computer of this platform (Windows, Web, Mac) waits to log in: its login code. */
    synchronized String issueLoginCode(String platform) {
        LoginCode code = new LoginCode();
        code.platform = platform;
        String token = UUID.randomUUID().toString();
        codes.put(token, code);
        return "rce://login?token=" + token + "&platform=" + platform;
    }

    /** The picture the waiting computer shows of its new login code, a PNG file. */
    File drawLoginCode(String platform) throws IOException, WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(issueLoginCode(platform), BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("login-code-", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The user a computer's code logged in, or null while it waits. */
    synchronized String loggedInBy(String loginCode) {
        LoginCode code = codes.get(loginCode.substring(loginCode.indexOf("token=") + 6, loginCode.indexOf("&platform=")));
        return code == null ? null : code.loggedIn;
    }

    boolean handles(Request r) {
        return r.path.startsWith("/user/qrcode/login/") || r.path.equals("/user/kickoff") || r.path.startsWith(IM_PATH + "/group/qrcode/");
    }

    /** The app server's QR login routes, called by the logged-in user me. */
    synchronized JsonElement app(Request r, String me) {
        if (r.is("POST", "/user/kickoff")) {
            presence(me, platformStatus((int) r.number("type", 0)), "offline");
            return null;
        }
        LoginCode code = codes.get(r.segment(5));
        if (code == null || code.loggedIn != null || code.scannedBy != null && !code.scannedBy.equals(me)) {
            throw new Request.Failure(10123, "login token invalid");
        }
        if (System.currentTimeMillis() > code.expires) {
            throw new Request.Failure(10122, "login token timeout");
        }
        if (r.is("POST", "/user/qrcode/login/verify/*")) {
            code.scannedBy = me;
        } else if (r.is("POST", "/user/qrcode/login/confirm/*")) {
            if (code.scannedBy == null) {
                throw new Request.Failure(10123, "login token invalid");
            }
            code.loggedIn = me;
            presence(me, platformStatus("Web".equals(code.platform) ? 1 : 0), "online");
        } else if (r.is("POST", "/user/qrcode/login/reset/*")) {
            code.expires = 0;
        } else {
            throw new Request.Failure(Request.NO_ROUTE, "not found");
        }
        return null;
    }

    /**
     * A platform of the user is now online or offline: the user and those who follow his presence
     * are told (RCE:PresNtfy, as PresenceNotificationMessage reads it).
     */
    private void presence(String me, String title, String value) {
        store.user(me).platforms.put(title, value);
        JsonObject payload = AppServerApi.object("type", 0);
        payload.addProperty("targetId", me);
        payload.addProperty("title", title);
        payload.addProperty("value", value);
        payload.addProperty("updateDt", System.currentTimeMillis());
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        Set<String> receivers = new LinkedHashSet<>(Collections.singleton(me));
        if (store.presenceSubscribers.containsKey(me)) {
            receivers.addAll(store.presenceSubscribers.get(me));
        }
        for (String receiver : receivers) {
            IMServer.deliver(me, receiver, Conversation.ConversationType.SYSTEM, me, new UnknownMessage("RCE:PresNtfy", bytes));
        }
    }

    /** The login status a platform type names (QRCodeManager.PlatformType: Windows, Web, Mac). */
    private static String platformStatus(int type) {
        return type == 1 ? "Login_Status_Web" : "Login_Status_PC";
    }

    /** The engine IM server's group code routes, called by the user me. */
    JsonElement acIm(Request r, String me) {
        ServerStore.Group group = store.groups.get(r.required("groupId"));
        if (group == null) {
            throw new Request.Failure(10600, "group not found");
        }
        if (r.is("POST", IM_PATH + "/group/qrcode/get")) {
            if (!group.members.containsKey(me)) {
                throw new Request.Failure(10605, "group member not found");
            }
            JsonObject content = AppServerApi.object("groupId", group.id);
            content.addProperty("qrCode", "rce://chat/group?targetId=" + group.id);
            return content;
        }
        if (!r.is("POST", IM_PATH + "/group/qrcode/check")) {
            throw new Request.Failure(Request.NO_ROUTE, "not found");
        }
        if (!store.addMembers(group, Collections.singletonList(me)).isEmpty()) {
            store.notifyGroup(group, "RCE:GrpMemChanged", MEMBER_JOIN, me, Collections.singletonList(me), null, group.members.keySet());
        }
        JsonObject content = AppServerApi.object("groupId", group.id);
        content.addProperty("groupName", group.name);
        content.addProperty("groupPortrait", group.portrait);
        return content;
    }
}
