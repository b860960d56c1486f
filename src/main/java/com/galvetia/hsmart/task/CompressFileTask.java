/*
 * Zips the file or folder named by the request into a target path and reports the outcome to the
 * request's callback. A cancelable progress dialog is shown on the UI thread first. Both paths are
 * then resolved and confined to the base folder of their path type, the target's parent folders
 * are created, and the compression runs. The outcome is always returned as {"result", "file_path"}
 * rather than as an error, and the dialog removal is posted in finally on every path. The Response
 * is both stored through setResponse and returned.
 */
package com.galvetia.hsmart.task;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.util.FileUtil;
import com.galvetia.hsmart.util.ZIPUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CompressFileTask extends BaseTask {

    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {
        return processRequest();
    }

    private Response processRequest() {
        final Request r = getRequest();
        final BaseActivity activity = r.getSrcActivity();
        Response response = new Response();
        JSONObject obj = (JSONObject)r.getData();
        String callback = "";
        String sourcePath = "";
        // "external" is the path type used when the request gives none.
        String sourcePathType = "external";
        String targetPath = "";
        String targetPathType = "external";
        try {
            JSONObject param = obj.getJSONObject("param");
            // "callback" is required; if it is missing, getString throws into the outer catch
            // while callback is still "".
            callback = param.getString("callback");

            activity.runOnUiThread(new Runnable() { // dialog 생성
                @Override
                public void run() {

                    activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);

                    ProgressDialog dlg = activity.getDlg();
                    dlg.setMessage("\ud30c\uc77c \uc555\ucd95 \uc911\uc785\ub2c8\ub2e4.");
                    activity.dlg = dlg;

                    Logger.d(logTag, "showDialog" + dlg);
                }
            });

            if (param.has("source_path"))
                sourcePath = param.getString("source_path"); // 압축할 파일 경로
            if (param.has("source_path_type"))
                sourcePathType = param.getString("source_path_type"); // 압축할 파일경로 타입

            // A rejected source throws before targetPath is assigned, so the failure result
            // reports file_path as "".
            sourcePath = resolvePath(sourcePathType, sourcePath);

            if (param.has("target_path")) {
                targetPath = param.getString("target_path"); // 압축된 파일 경로
            }
            if (param.has("target_path_type")) {
                targetPathType = param.getString("target_path_type"); // 압축된 파일경로 타입
            }
            // If the target is rejected, targetPath keeps the raw requested string, and that raw
            // value is what the catch block reports as file_path.
            targetPath = resolvePath(targetPathType, targetPath);

            try {
                String parentPath = "";
                // Example: "/a/b/out.zip" gives parent "/a/b"; a path with no slash, or only a
                // leading one, leaves parentPath empty.
                int index = targetPath.lastIndexOf('/');
                if(index > 0)
                    parentPath = targetPath.substring(0, index);

                File parentFile = new File(parentPath);
                if(!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }catch (Exception e){
                // ignore!
            }

            // compressFile returns false when the source does not exist or ZIPUtil reports an
            // IOException.
            if (compressFile(sourcePath, targetPath)) {
                JSONObject resultTemp = new JSONObject();

                resultTemp.put("result", true);
                resultTemp.put("file_path", targetPath);

                response.setCallback(callback);
                response.setData(resultTemp);
            } else {
                JSONObject resultTemp = new JSONObject();

                resultTemp.put("result", false);
                resultTemp.put("file_path", "");

                response.setCallback(callback);
                response.setData(resultTemp);
            }
        } catch (Exception e) {
            JSONObject resultTemp = new JSONObject();

            try {
                resultTemp.put("result", false);
                resultTemp.put("file_path", targetPath);
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }

            response.setCallback(callback);
            response.setData(resultTemp);
        }finally {

            // The dialog removal is queued on the UI thread after the work, and it waits 200 ms on
            // that thread before removing the dialog.
            activity.runOnUiThread(new Runnable() { // dialog 종료
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.removeDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
                }
            });
        }

        response.setRequest(r);
        setResponse(response);

        return response;
    }

    /**
     * Both the base folder of the type and the requested file are canonicalised, so ".." segments
     * and links are resolved before the check. A file is accepted only if it equals the base or
     * starts with the base plus a separator. Example: with base "/d/ext", "../x" becomes "/d/x"
     * and throws, and "/d/ext2/f" also fails because the prefix is "/d/ext/". The non-canonical
     * resolved string is returned.
     */
    private static String resolvePath(String pathType, String path) throws IOException {
        String resolved = FileUtil.getAbsolutePath(pathType, path);
        File base = new File(FileUtil.getAbsolutePath(pathType, "")).getCanonicalFile();
        File file = new File(resolved).getCanonicalFile();
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.equals(base) && !file.getPath().startsWith(prefix)) {
            throw new IOException("Path is outside of its base folder: " + path);
        }
        return resolved;
    }

    /**
     * Any existing target is deleted first, even when the source turns out to be missing. The
     * method returns true only when the source exists and ZIPUtil.compress completes without an
     * IOException.
     */
    private static boolean compressFile(String sourcePath, String targetPath) {
        File source = new File(sourcePath);

        File target = new File(targetPath);
        if(target.exists()){
            target.delete();
        }
        boolean result = false;

        if (source.exists()) {
            try {
                ZIPUtil.compress(source, target);

                result = true;
            } catch (IOException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }
}
