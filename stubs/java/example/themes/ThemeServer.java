/*
 * Stands in for the theme server at https://themes.example (the app's cloud functions and its file
 * endpoint), in-process: nothing reaches an outside address. It serves the theme store folder
 * shipped on the classpath (stubs/resources/themestore/).
 *
 * Cloud functions (called through com.parse.ParseCloud.callFunctionInBackground; every parameter
 * value is AesCipherHelper.encryptEcb'd):
 *   "requestFreeFile2" (themeID, fileNo, isTablet)                -> [encryptEcb(access token), theme version, file size]
 *   "requestFile2"     (themeID, fileNo, isTablet, purchaseToken) -> the same; needs the store's purchase token
 *                                                                     for the theme's SKU
 *   "getThemeList2"    (no parameters needed)                      -> the catalogue JSON string (the format
 *                                                                     VLockUtils.parseThemeList reads)
 * Refusals come as ParseException (code 141, as cloud function errors do).
 * File endpoint: serve(url, headers, out) for https://themes.example/themefile2 with the headers
 * themeID, fileNo, accessToken, isTablet, msgdata (as VLockUtils.enqueueThemeDownload sends them)
 * writes the requested file encrypted with AesCipherHelper.buildKey() (AES) and answers 200, only
 * for an access token this server issued for that theme (403 otherwise, 404 for no such
 * file). https://themes.example/sample/NAME serves a catalogue preview (sample) file as it is.
 * fileNo 0 is the theme's themeNN.json, 999999 its pictures zip themeNNpic.zip, any other number
 * the file with that fileID in the theme's json.
 */
package example.themes;

import com.fenlebex.reallocker.AesCipherHelper;
import com.android.vending.billing.StoreStandIn;
import com.parse.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ThemeServer {

	public static final String HOST = "themes.example";
	public static final String FILE_URL = "https://themes.example/themefile2";
	public static final String SAMPLE_URL = "https://themes.example/sample/";

	/** access token -> the themeID it was issued for (the app keeps one token per theme) */
	private static final Map<String, String> issuedTokens = new HashMap<String, String>();

	public static Object callFunction(String name, Map<String, ?> params) throws ParseException {
		if ("getThemeList2".equals(name))
			return catalogue();
		if (!"requestFile2".equals(name) && !"requestFreeFile2".equals(name))
			throw new ParseException(ParseException.SCRIPT_ERROR, "Invalid function: " + name);
		int themeID = Integer.parseInt(decrypt(params.get("themeID")));
		int fileNo = Integer.parseInt(decrypt(params.get("fileNo")));
		JSONObject theme = catalogueTheme(themeID);
		if (theme == null)
			throw new ParseException(ParseException.SCRIPT_ERROR, "No such theme: " + themeID);
		if ("requestFreeFile2".equals(name)) {
			if (theme.optInt("isFree") != 1)
				throw new ParseException(ParseException.SCRIPT_ERROR, "Theme is not free: " + themeID);
		} else {
			String purchaseToken = params.get("purchaseToken") == null ? "" : decrypt(params.get("purchaseToken"));
			if (purchaseToken.length() == 0 || !StoreStandIn.isPurchaseToken(theme.optString("sku"), purchaseToken))
				throw new ParseException(ParseException.SCRIPT_ERROR, "No purchase for theme: " + themeID);
		}
		byte[] file = themeFile(themeID, fileNo);
		if (file == null)
			throw new ParseException(ParseException.SCRIPT_ERROR, "No such file: " + themeID + "/" + fileNo);
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (issuedTokens) {
			issuedTokens.put(token, String.valueOf(themeID));
		}
		ArrayList<String> answer = new ArrayList<String>();
		answer.add(encrypt(token));
		answer.add(String.valueOf(theme.optInt("themeVersion")));
		answer.add(String.valueOf((file.length / 16 + 1) * 16));
		return answer;
	}

	/** The file endpoint: writes the answer body to out and returns the HTTP status. */
	public static int serve(String url, Map<String, String> headers, OutputStream out) throws IOException {
		if (url.startsWith(SAMPLE_URL)) {
			byte[] sample = read("themestore/sample/" + url.substring(SAMPLE_URL.length()));
			if (sample == null)
				return 404;
			out.write(sample);
			return 200;
		}
		if (!url.equals(FILE_URL))
			return 404;
		int themeID, fileNo;
		String token;
		try {
			themeID = Integer.parseInt(decrypt(headers.get("themeID")));
			fileNo = Integer.parseInt(decrypt(headers.get("fileNo")));
			String random = decrypt(headers.get("msgdata"));
			String accessToken = decrypt(headers.get("accessToken"));
			if (!accessToken.endsWith(random))
				return 403;
			token = accessToken.substring(0, accessToken.length() - random.length());
		} catch (Exception e) {
			return 400;
		}
		synchronized (issuedTokens) {
			if (!String.valueOf(themeID).equals(issuedTokens.get(token)))
				return 403;
		}
		byte[] file = themeFile(themeID, fileNo);
		if (file == null)
			return 404;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesCipherHelper.buildKey(), "AES"));
			out.write(cipher.doFinal(file));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			return 500;
		}
		return 200;
	}

	/** Tests only: forgets the issued access tokens. */
	public static void reset() {
		synchronized (issuedTokens) {
			issuedTokens.clear();
		}
	}

	/** The catalogue as served: each theme's SKU goes out encrypted (encryptedSKU), as the app reads it. */
	private static String catalogue() throws ParseException {
		try {
			JSONObject catalogue = new JSONObject(new String(read("themestore/catalogue.json"), "UTF-8"));
			JSONArray themes = catalogue.getJSONArray("themeList");
			for (int i = 0; i < themes.length(); i++) {
				JSONObject theme = themes.getJSONObject(i);
				if (!theme.isNull("sku"))
					theme.put("encryptedSKU", AesCipherHelper.encryptText(theme.getString("sku")));
				theme.remove("sku");
			}
			return catalogue.toString();
		} catch (Exception e) {
			throw new ParseException(ParseException.SCRIPT_ERROR, "Catalogue unavailable: " + e);
		}
	}

	private static JSONObject catalogueTheme(int themeID) throws ParseException {
		try {
			JSONArray themes = new JSONObject(new String(read("themestore/catalogue.json"), "UTF-8")).getJSONArray("themeList");
			for (int i = 0; i < themes.length(); i++)
				if (themes.getJSONObject(i).getInt("themeID") == themeID)
					return themes.getJSONObject(i);
			return null;
		} catch (Exception e) {
			throw new ParseException(ParseException.SCRIPT_ERROR, "Catalogue unavailable: " + e);
		}
	}

	private static byte[] themeFile(int themeID, int fileNo) {
		String json = String.format("theme%02d.json", themeID);
		if (fileNo == 0)
			return read("themestore/" + json);
		if (fileNo == 999999)
			return read("themestore/" + String.format("theme%02dpic.zip", themeID));
		try {
			byte[] settings = read("themestore/" + json);
			JSONArray files = new JSONObject(new String(settings, "UTF-8")).getJSONArray("videos");
			for (int i = 0; i < files.length(); i++)
				if (files.getJSONObject(i).getInt("fileID") == fileNo)
					return read("themestore/" + files.getJSONObject(i).getString("filename"));
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	private static byte[] read(String path) {
		InputStream in = ThemeServer.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	private static String decrypt(Object value) throws ParseException {
		try {
			return AesCipherHelper.decryptEcb(String.valueOf(value));
		} catch (Exception e) {
			throw new ParseException(ParseException.SCRIPT_ERROR, "Bad parameter");
		}
	}

	private static String encrypt(String value) throws ParseException {
		try {
			return AesCipherHelper.encryptEcb(value);
		} catch (Exception e) {
			throw new ParseException(ParseException.SCRIPT_ERROR, "Bad answer");
		}
	}
}
