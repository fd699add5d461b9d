/*
 * Turns JSON text from server responses into lists of beans. parserVideoInfo reads a "result"
 * array of video entries into VideoInfoBean objects. The configuration parser reads a top-level
 * array into ConfigInfoBean trees, calling the JSONArray overload on each entry's "subList" so
 * that nesting of any depth becomes nested bean lists. Through the opt getters, missing string
 * fields become empty strings and missing flags become false.
 */
package com.prilevio.plat.utils;

import com.prilevio.plat.bean.ConfigInfoBean;
import com.prilevio.plat.support.Video.bean.VideoInfoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpReponseDataParser {

    /**
     * Every return path gives a list, not null: text that is not a JSON object, or an object
     * without a non-empty "result" array, yields an empty list. Each array element becomes one
     * bean, in the same order.
     */
    public static ArrayList<VideoInfoBean> parserVideoInfo(String jsonStr){
        ArrayList<VideoInfoBean> videoInfoBeans = new ArrayList<>();
        try {
            JSONObject dataJsonObject = new JSONObject(jsonStr);
            if(null != dataJsonObject){
                JSONArray resultJsonArray = dataJsonObject.optJSONArray("result");
                if(null != resultJsonArray && resultJsonArray.length() > 0){
                    for(int index = 0;index < resultJsonArray.length(); index ++){
                        VideoInfoBean videoInfoBean = new VideoInfoBean();
                        String content = "";
                        String pic = "";
                        String videoTitle = "";
                        String type = "";
                        String url = "";
                        String module = "";
                        String lastModifiedTime = "";
                        String id = "";
                        String createdTime = "";
                        String gameCode = "";
                        String deleted = "";

                        JSONObject resultJSONObject = resultJsonArray.optJSONObject(index);
                        content = resultJSONObject.optString("content","");
                        pic = resultJSONObject.optString("pic","");
                        videoTitle = resultJSONObject.optString("title","");
                        type = resultJSONObject.optString("type","");
                        url = resultJSONObject.optString("url","");
                        // The "video" field goes into module, "pic" into the image path and
                        // "title" into the video title; the other keys go to setters of the same
                        // name.
                        module = resultJSONObject.optString("video","");
                        lastModifiedTime = resultJSONObject.optString("lastModifiedTime","");
                        id = resultJSONObject.optString("id","");
                        createdTime = resultJSONObject.optString("createdTime","");
                        gameCode = resultJSONObject.optString("gameCode","");
                        deleted = resultJSONObject.optString("deleted","");

                        videoInfoBean.setContent(content);
                        videoInfoBean.setVideoTitle(videoTitle);
                        videoInfoBean.setVideoImagePath(pic);
                        videoInfoBean.setVideoUrl(url);
                        videoInfoBean.setType(type);
                        videoInfoBean.setModule(module);
                        videoInfoBean.setLastModifiedTime(lastModifiedTime);
                        videoInfoBean.setId(id);
                        videoInfoBean.setCreatedTime(createdTime);
                        videoInfoBean.setGameCode(gameCode);
                        videoInfoBean.setDeleted(deleted);
                        videoInfoBeans.add(videoInfoBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoInfoBeans;
    }

    /**
     * 解析平台返回的数据
     */
    public static ArrayList<ConfigInfoBean> parserPlatformConfigData(String jsonData){
        // Returns null, not an empty list, when the text is not a JSON array or the array is
        // empty. At this top level every entry is kept whatever its isOpen flag is; only the
        // nested lists drop closed entries.
        try {
            JSONArray dataJsonArray = new JSONArray(jsonData);
            if(null != dataJsonArray && dataJsonArray.length() > 0){
                ArrayList<ConfigInfoBean> configInfoBeans = new ArrayList<>();
                for(int index = 0;index < dataJsonArray.length(); index ++){
                    ConfigInfoBean configInfoBean = new ConfigInfoBean();
                    JSONObject resultJSONObject = dataJsonArray.optJSONObject(index);
                    // optString without a fallback gives an empty string for a missing key, and
                    // optBoolean gives false.
                    configInfoBean.setId(resultJSONObject.optString("id"));
                    configInfoBean.setName(resultJSONObject.optString("name"));
                    configInfoBean.setSubName(resultJSONObject.optString("subName"));
                    configInfoBean.setIcon(resultJSONObject.optString("icon"));
                    configInfoBean.setUrl(resultJSONObject.optString("url"));
                    configInfoBean.setOpen(resultJSONObject.optBoolean("isOpen"));
                    configInfoBean.setAuditIsOpen(resultJSONObject.optBoolean("auditIsOpen"));
                    // optJSONArray is declared to return JSONArray, so even a missing "subList"
                    // (null) resolves to the JSONArray overload, which then returns null for the
                    // sub-list.
                    configInfoBean.setSubList(parserPlatformConfigData(resultJSONObject.optJSONArray("subList")));
                    configInfoBeans.add(configInfoBean);
                }
                return configInfoBeans;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取次级配置数据
     * @param dataJsonArray subList list
     * @return List
     */
    public static ArrayList<ConfigInfoBean> parserPlatformConfigData(JSONArray dataJsonArray){
            // Returns null for a null or empty array, but a non-empty array whose entries are all
            // closed gives an empty list.
            if(null != dataJsonArray && dataJsonArray.length() > 0){
                ArrayList<ConfigInfoBean> configInfoBeans = new ArrayList<>();
                for(int index = 0;index < dataJsonArray.length(); index ++){
                    ConfigInfoBean configInfoBean = new ConfigInfoBean();
                    JSONObject resultJSONObject = dataJsonArray.optJSONObject(index);

                    configInfoBean.setId(resultJSONObject.optString("id"));
                    configInfoBean.setName(resultJSONObject.optString("name"));
                    configInfoBean.setSubName(resultJSONObject.optString("subName"));
                    configInfoBean.setIcon(resultJSONObject.optString("icon"));
                    configInfoBean.setUrl(resultJSONObject.optString("url"));
                    configInfoBean.setOpen(resultJSONObject.optBoolean("isOpen"));
                    configInfoBean.setAuditIsOpen(resultJSONObject.optBoolean("auditIsOpen"));
                    configInfoBean.setSubList(parserPlatformConfigData(resultJSONObject.optJSONArray("subList")));

                    // A missing "isOpen" reads as false, so such an entry is dropped together with
                    // its sub-list; for example, a subList of
                    // [{"name":"A","isOpen":true},{"name":"B"}] yields only A. Parsing still
                    // recurses into the sub-lists of dropped entries first.
                    if(configInfoBean.isOpen()){
                        configInfoBeans.add(configInfoBean);
                    }
                }
                return configInfoBeans;
            }
            return null;
    }
}
