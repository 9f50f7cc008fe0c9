// Stand-in for the app's API server, its upload calls (see ApiServer): the object storage token,
// the signature of each object storage request, resource ids for uploaded files, audio upload.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The upload endpoints, with the object storage they hand out ({@link OssServer}, started with
 * them, one per API server):
 * <ul>
 * <li>/upload/oss_token {type}: for a signed-in user (token set), the bucket, the endpoint, the
 * folder for the type ("img" when none) and the user's folder under it.</li>
 * <li>/upload/oss_sign {cont}: {"appsig": the Authorization for that string to sign}, for requests
 * on this bucket only.</li>
 * <li>/upload/gen_id {res: [{resid, restype, ...}], type}: {"resinfo": {resid: {id, restype}}}, a
 * new id for each resource, which must be an object in the storage.</li>
 * <li>/upload/audio (multipart: "file" and "json" {format}): the file stored under audio/,
 * answered as {id, restype "voice", uri}.</li>
 * </ul>
 */
public final class UploadEndpoints {
    public static final int NOT_SIGNED_IN = 401;
    public static final int NO_SUCH_RESOURCE = 404;
    private static final Map<ApiServer, UploadEndpoints> SETS = Collections.synchronizedMap(new WeakHashMap<>());

    public final OssServer oss = OssServer.start("xingjing-upload");
    private final AtomicLong ids = new AtomicLong(1000);

    /** The upload part of a running API server. */
    public static UploadEndpoints of(ApiServer api) {
        return SETS.get(api);
    }

    public static void register(ApiServer api) {
        UploadEndpoints set = new UploadEndpoints();
        SETS.put(api, set);
        api.route("/upload/oss_token", set::ossToken);
        api.route("/upload/oss_sign", set::ossSign);
        api.route("/upload/gen_id", set::genId);
        api.route("/upload/audio", set::audio);
    }

    private Object ossToken(ApiRequest request) throws Exception {
        if (request.token().isEmpty()) {
            throw new ApiError(NOT_SIGNED_IN, "not signed in");
        }
        String type = request.params.optString("type", "");
        String path = type.isEmpty() ? "img" : type;
        return new JSONObject()
                .put("bucket", oss.bucket)
                .put("endpoint", oss.endpoint())
                .put("path", path)
                .put("object_key", path + "/" + request.mid());
    }

    private Object ossSign(ApiRequest request) throws Exception {
        String content = request.params.optString("cont", "");
        String resource = content.substring(content.lastIndexOf('\n') + 1);
        if (!resource.startsWith("/" + oss.bucket + "/")) {
            throw new ApiError(NO_SUCH_RESOURCE, "not this bucket: " + resource);
        }
        return new JSONObject().put("appsig", oss.sign(content));
    }

    private Object genId(ApiRequest request) throws Exception {
        JSONArray res = request.params.optJSONArray("res");
        JSONObject info = new JSONObject();
        for (int i = 0; res != null && i < res.length(); i++) {
            JSONObject item = res.getJSONObject(i);
            String resid = item.optString("resid", "");
            if (oss.object(resid) == null) {
                throw new ApiError(NO_SUCH_RESOURCE, "no such resource: " + resid);
            }
            info.put(resid, new JSONObject().put("id", ids.incrementAndGet()).put("restype", item.optString("restype")));
        }
        return new JSONObject().put("resinfo", info);
    }

    /** Reads the multipart body's "file" part into the storage. */
    private Object audio(ApiRequest request) throws Exception {
        String contentType = request.contentType == null ? "" : request.contentType;
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            throw new ApiError(NO_SUCH_RESOURCE, "no multipart body");
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0 && part.substring(0, split).contains("name=\"file\"")) {
                byte[] bytes = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String key = "audio/" + UUID.randomUUID();
                oss.put(key, bytes);
                return new JSONObject().put("id", ids.incrementAndGet()).put("restype", "voice").put("uri", key);
            }
        }
        throw new ApiError(NO_SUCH_RESOURCE, "no file part");
    }
}
