/*
 * Uploads files and form values as one multipart POST on a background thread, then hands the
 * parsed reply to a callback. doInBackground adds a part for each file and a "token" part carrying
 * the auth code, a random number and the form values. It wraps the body for progress reporting and
 * sends it synchronously to the server URL joined with the first execute argument. onPostExecute
 * parses the returned text and calls onServerResult.
 */
package com.eltenia.android.Api;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.eltenia.android.Background.Compress.CompressMain;
import com.eltenia.android.Background.Models.ModelFilePost;

import app.config.AppUtils;
import app.network.api.ApiFactory;
import app.core.main.network.UploadProgressListener;
import app.state.AppState;
import lib.http.upload.progress.ProgressRequestBody;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpMultiPartPostMain extends AsyncTask<String, Byte, String> {

    /**
     * Each entry becomes one file part, and the list is iterated directly, so it must not be null.
     */
    public final List<ModelFilePost> dataList;
    /**
     * This map is optional. As a TreeMap it keeps its keys sorted, and its entries are put after
     * the generated ones, so a key named auth_code or rnd_number overwrites the generated value.
     */
    public final TreeMap<String,Object> formParams;
    public final HttpMultiPartPostMainCallback callback;

    public HttpMultiPartPostMain(@NonNull List<ModelFilePost> dataList, TreeMap<String, Object> formParams, HttpMultiPartPostMainCallback callback) {
        this.dataList = dataList;
        this.formParams = formParams;
        this.callback = callback;
    }

    public interface HttpMultiPartPostMainCallback{
        void onProgress(byte status, float progress);
        void onServerResult(int resultCode,String resultData);
    }

    @Override
    public String doInBackground(String... exUrl) {

        String response ="";

        // A fresh random UUID string is the boundary, which makes it unlikely to appear inside
        // file bytes.
        UUID boundary = UUID.randomUUID();
        String bd=boundary.toString();

        ByteString boundaryBytes = ByteString.encodeUtf8(bd);

        MediaType formType= MultipartBody.FORM;

        ArrayList<MultipartBody.Part> parts= new ArrayList<>();

        for (ModelFilePost item:dataList) {
            // The file name is tmp_file_ plus the current milliseconds, so parts built within the
            // same millisecond share a name. The content type comes from the item's file type
            // code.
            parts.add(MultipartBody.Part.createFormData(item.getFileParameter(),(("tmp_file_")+System.currentTimeMillis()),RequestBody.create(MediaType.get(item.getFileType().getCode()), item.getFileData())));
        }

        if (!"multipart".equals(formType.type())) {
            throw new IllegalArgumentException("multipart != " + formType);
        }

        // auth code, a random number and the form values travel as one compressed JSON "token" part
        JSONObject par= new JSONObject();
        try {
            par.put("auth_code",AppState.authCode);
            // Kotlin's IntRange is inclusive, so the number is drawn from 1000000 through
            // 10000000, both ends included.
            par.put("rnd_number",RangesKt.random(new IntRange(1000000, 10000000), Random.Default));
            if (formParams!=null && !formParams.isEmpty()){
                for (Map.Entry<String, Object> item:formParams.entrySet()) {
                    par.put(item.getKey(),item.getValue());
                }
            }
        } catch (JSONException e) {
            // put fails on non-finite numbers, and that failure is rethrown unchecked instead of
            // being sent.
            throw new IllegalStateException(e);
        }
        // The whole JSON text passes through CompressMain's encrypt, and the result is sent as
        // UTF-8 bytes with no file name and no content type.
        byte[]  bt=CompressMain.INSTANCE.encrypt(par.toString()).getBytes(StandardCharsets.UTF_8);
        parts.add(MultipartBody.Part.createFormData("token",null,RequestBody.create(bt)));

        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        MultipartBody multipartBody = new MultipartBody(boundaryBytes,formType,Util.toImmutableList(parts));
        ProgressRequestBody progressBody = new ProgressRequestBody(multipartBody, new UploadProgressListener(this));

        Request.Builder mReq=new Request.Builder();
        // exUrl[0] is a path appended to the server URL, and executing with no argument throws
        // here, outside the try.
        mReq.url(AppUtils.serverUrl + exUrl[0]);
        mReq.method("POST",progressBody);

        Request request = mReq.build();

        Call call;
        try {
            call =ApiFactory.createHttpClient().newCall(request);
            // execute blocks this background thread. A null body, a network error or a read
            // failure is caught and turns into an empty string.
            ResponseBody mBd =call.execute().body();
            response=mBd.string();
        } catch (Exception e) {
            return "";
        }
        return response;
    }

    /**
     * Expects JSON with an int status and a string data; an empty or malformed result is logged
     * and reported as status 0.
     */
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject json=new JSONObject(result);
            callback.onServerResult(json.getInt("status"),json.getString("data"));

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onServerResult(0, "");
        }
    }
}
