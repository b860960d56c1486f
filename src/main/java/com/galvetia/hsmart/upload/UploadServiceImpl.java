/*
 * Builds the whole multipart body in memory and posts it with a new DefaultHttpClient. The client
 * takes its timeouts and cookies from the http comm service, and the answer is then checked.
 * syncUpload and asyncUpload share upload: the first stores the returned JSON in the response and
 * the second discards it. writePartHeader and writeFile append to one ByteArrayOutputStream, in
 * the order fields, files, then the closing boundary.
 */
package com.galvetia.hsmart.upload;

import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.exception.ReqCancelException;
import com.galvetia.hsmart.core.exception.ResponseException;
import com.galvetia.hsmart.core.exception.ServerException;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.upload.AbstractUploadService;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.util.FileUtil;
import com.galvetia.hsmart.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 업로드 서비스
 * <p> UPLOAD_IMAGE_DATA, UPLOAD_FORM_DATA 요청의 필드와 파일을 multipart/form-data POST로 서버에 보낸다. </p>
 * <pre>
 * URL  : Def.getUploadRootURL() + trcode + Def.ROOT_URL_EXT (param.trcode, 다른 TR 요청과 같은 규칙)
 * 필드 : param.form_data   {"이름":"값", ...}
 * 파일 : param.stream_data [{"file_id":"파일 경로", "attribute_name":"파트 이름"}, ...]
 *        attribute_name이 없으면 파트 이름은 "stream_data"
 * 응답 : error_code 헤더(info_text), HTTP 상태, JSON 응답의 header.result 순으로 확인하고
 *        실패는 예외로 던진다. 성공하면 응답 JSON을 Response의 data로 넘긴다.
 * </pre>
 * 로그인 세션이 이어지도록 HttpService의 쿠키를 함께 보낸다.
 */
public class UploadServiceImpl extends AbstractUploadService {
	private final String TAG = this.toString();

	/**
	 * Log prefixes and JSON keys. CRLF ends every header line and every part, as multipart
	 * requires.
	 */
	private static final String UPLOAD = "upload::";
	private static final String UPLOAD_URL = "uploadURL::";
	private static final String FILE = "file::";
	private static final String ELAPSED_TIME = "elapsedTime::";
	private static final String MS = "ms";
	private static final String RESPONSE = "response::";
	private static final String PARAM = "param";
	private static final String FORM_DATA = "form_data";
	private static final String STREAM_DATA = "stream_data";
	private static final String FILE_ID = "file_id";
	private static final String ATTRIBUTE_NAME = "attribute_name";
	private static final String ERROR_CODE = "error_code";
	private static final String INFO_TEXT = "info_text";
	private static final String UTF_8 = "utf-8";
	private static final String OCTET_STREAM = "application/octet-stream";
	private static final String CRLF = "\r\n";

	/**
	 * Chunk size for copying file bytes in writeFile.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * 동기적으로 업로드하고 서버의 응답 JSON을 res에 담는다.
	 */
	@Override
	public void syncUpload(Request req, Response res) throws Exception {
		// res is filled only when upload returns. Any exception from upload propagates and leaves
		// res untouched.
		JSONObject result = upload(req);
		res.setRequest(req);
		res.setData(result);
		res.setError(false);
	}

	/**
	 * 업로드만 수행하고 결과는 돌려주지 않는다.
	 */
	@Override
	public void asyncUpload(Request req) throws Exception {
		// Exceptions still propagate to the caller even though the result is discarded.
		upload(req);
	}

	private JSONObject upload(Request req) throws Exception {
		Logger.d(TAG, UPLOAD + req);

		// Checked once, before the body is built.
		if (req.isTerminated()) {
			throw new ReqCancelException();
		}

		JSONObject param = ((JSONObject) req.getData()).getJSONObject(PARAM);
		String url = Def.getUploadRootURL() + req.getTrCode() + Def.ROOT_URL_EXT;
		Logger.d(TAG, UPLOAD_URL + url);

		// The boundary is the current time in hex after a fixed prefix; for example, 1000 ms gives
		// ----hsmart3e8.
		String boundary = "----hsmart" + Long.toHexString(System.currentTimeMillis());
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		// 필드
		if (param.has(FORM_DATA)) {
			JSONObject form = param.getJSONObject(FORM_DATA);
			// Each key becomes its own text part, in the order the iterator returns them.
			Iterator keys = form.keys();
			while (keys.hasNext()) {
				String name = (String) keys.next();
				writePartHeader(body, boundary, "form-data; name=\"" + name + "\"", "text/plain; charset=" + UTF_8);
				body.write(form.getString(name).getBytes(UTF_8));
				body.write(CRLF.getBytes(UTF_8));
			}
		}

		// 파일
		if (param.has(STREAM_DATA)) {
			JSONArray streams = param.getJSONArray(STREAM_DATA);
			for (int i = 0; i < streams.length(); i++) {
				JSONObject stream = streams.getJSONObject(i);
				// file_id is used directly as a file path.
				File file = new File(stream.getString(FILE_ID));
				Logger.d(TAG, FILE + file.getAbsolutePath() + " (" + file.length() + ")");

				String mimeType = FileUtil.getMimetypeString(file.getName());
				// For example, {"file_id":"/a/b.jpg"} without attribute_name gives
				// name="stream_data"; filename="b.jpg". A null MIME type falls back to
				// application/octet-stream.
				writePartHeader(body, boundary, "form-data; name=\"" + stream.optString(ATTRIBUTE_NAME, STREAM_DATA) + "\"; filename=\""
						+ file.getName() + "\"", mimeType == null ? OCTET_STREAM : mimeType);
				writeFile(body, file);
				// The CRLF after the bytes ends the part before the next boundary.
				body.write(CRLF.getBytes(UTF_8));
			}
		}
		// The closing boundary ends with -- and is written even when there are no parts.
		body.write(("--" + boundary + "--" + CRLF).getBytes(UTF_8));

		HttpPost post = new HttpPost(url);
		// The body is fully buffered, so the entity has a known length and can be resent.
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);

		// HttpService와 같은 타임아웃, 같은 세션 쿠키
		ICommService commService = CommManager.getInstance().getService("http");
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, commService.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(params, commService.getSoTimeout());
		DefaultHttpClient client = new DefaultHttpClient(params);
		List cookies = commService.getCookie();
		// The session cookies are copied into this new client's own store.
		for (int i = 0; i < cookies.size(); i++) {
			client.getCookieStore().addCookie((Cookie) cookies.get(i));
		}

		try {
			long start = System.currentTimeMillis();
			HttpResponse httpResponse = client.execute(post);
			Logger.i(TAG, ELAPSED_TIME + (System.currentTimeMillis() - start) + MS);

			// 서버 오류 헤더가 상태 코드보다 우선한다. info_text는 URL 인코딩된 UTF-8
			if (httpResponse.containsHeader(ERROR_CODE)) {
				String infoText = URLDecoder.decode(httpResponse.getFirstHeader(INFO_TEXT).getValue(), UTF_8);
				throw new ResponseException(infoText);
			} else if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), "Http Error "
						+ httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
			}

			// The whole body is read as UTF-8 text and parsed, so a non-JSON body throws
			// JSONException out of upload.
			JSONObject result = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), UTF_8));
			Logger.d(TAG, RESPONSE + result);

			// Even a 200 with valid JSON fails here, with the server's error message, when
			// JsonUtil.isResponseResult rejects it.
			if (!JsonUtil.isResponseResult(result)) {
				throw new ServerException(JsonUtil.getResponseErrorMessage(result));
			}
			return result;
		} finally {
			// Runs on success and on every exception after the client was built, closing this
			// client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Writes the delimiter line, both headers and a blank line, so the caller writes the content
	 * right after. For example, boundary B gives --B, then Content-Disposition and Content-Type
	 * lines, then an empty line, each ending in CRLF.
	 */
	private static void writePartHeader(ByteArrayOutputStream body, String boundary, String disposition, String contentType)
			throws IOException {
		String header = "--" + boundary + CRLF
				+ "Content-Disposition: " + disposition + CRLF
				+ "Content-Type: " + contentType + CRLF
				+ CRLF;
		body.write(header.getBytes(UTF_8));
	}

	/**
	 * Copies the file in BUFFER_SIZE chunks. A missing file throws FileNotFoundException from the
	 * constructor, before anything is written.
	 */
	private static void writeFile(ByteArrayOutputStream body, File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = fis.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
		} finally {
			fis.close();
		}
	}
}
