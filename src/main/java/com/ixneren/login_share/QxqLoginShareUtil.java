/*
 * Wraps the social SDK's UMShareAPI for QQ and WeChat login and for sharing text, images and web
 * links. All state is static: init or onBind creates the shared API object and the single
 * instance. onBind also stores the Activity that every auth, share and image call runs against, so
 * it must run before login or share. Login chains two steps: OAuth verification, whose completion
 * starts a user-info request whose map becomes a JSON string for the caller. Every public action
 * reports through QxqLoginShareCallBack's onStart, onComplete, onError and onCancel.
 */
package com.ixneren.login_share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixneren.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *  qq登录 微信登录
 */
@SuppressWarnings("ALL")
public class QxqLoginShareUtil {
    /**
     * Created only once, by whichever of init or onBind runs first, and shared from then on.
     */
    private static UMShareAPI mShareAPI;
    /**
     * Only onBind sets this; after init alone it stays null, yet it is passed to every auth, share
     * and UMImage call.
     */
    private static Activity mActivity;
    private static QxqLoginShareUtil mQxqLoginUtil;

    /**
     * 这个方法必须在使用之前调用
     */
    public static QxqLoginShareUtil init(Context context) {
        // Turns off the SDK's debug mode each time init is called.
        Config.DEBUG = false;
        if (null == mShareAPI) mShareAPI = UMShareAPI.get(context);
        if (null == mQxqLoginUtil) mQxqLoginUtil = new QxqLoginShareUtil();
        return mQxqLoginUtil;
    }

    /**
     * Hands the QQ app id and key straight to PlatformConfig.setQQZone; nothing is stored in this
     * class.
     */
    public static void setQQ(String appId, String appKey) {
        PlatformConfig.setQQZone(appId, appKey);
    }

    /**
     * Hands the WeChat credentials straight to PlatformConfig.setWeixin.
     */
    public static void setWeiXin(String appId, String appKey) {
        PlatformConfig.setWeixin(appId, appKey);
    }

    /**
     * 推荐使用该方法绑定
     *
     * @param mActivity 绑定的Activity
     */
    public static QxqLoginShareUtil onBind(Activity mActivity) {
        // Overwrites the stored Activity on every call, so all later actions use the most recently
        // bound one, while the API object and instance are still created only once.
        QxqLoginShareUtil.mActivity = mActivity;
        if (null == mShareAPI) mShareAPI = UMShareAPI.get(mActivity);
        if (null == mQxqLoginUtil) mQxqLoginUtil = new QxqLoginShareUtil();
        return mQxqLoginUtil;
    }


    /**
     * 登录qq
     */
    public void loginToQQ(QxqLoginShareCallBack back) {
        login(back, SHARE_MEDIA.QQ);
    }

    /**
     * 登录微信
     */
    public void loginToWeiXin(QxqLoginShareCallBack back) {
        login(back, SHARE_MEDIA.WEIXIN);
    }

    /**
     * 授权登录，并获取用户信息
     */
    private void login(final QxqLoginShareCallBack callBack, final SHARE_MEDIA platForm) {
        //授权
        mShareAPI.doOauthVerify(mActivity, platForm, new UMAuthListener() {
            // Fires when authorization begins; the caller later gets a second onStart, with a
            // different message, when the user-info step begins.
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                callBack.onStart("授权开始");
            }

            // Authorization success is not passed to the caller; it only starts getPlatformInfo,
            // and the caller's onComplete comes from that second listener.
            @Override
            public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                mShareAPI.getPlatformInfo(mActivity, platForm, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        callBack.onStart("获取用户信息开始");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // Only four keys are copied; a missing key yields null, and JSONObject.put
                        // with a null value drops the key, so a map holding only openid "a" and
                        // name "b" produces {"openid":"a","name":"b"}.
                        if (null != map) {
                            String openid = map.get("openid");
                            String token = map.get("accessToken");
                            String iconurl = map.get("profile_image_url");
                            String name = map.get("name");
                            JSONObject json = new JSONObject();
                            try {
                                json.put("openid", openid);
                                json.put("accessToken", token);
                                json.put("profile_image_url", iconurl);
                                json.put("name", name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError("发生错误：" + e.getLocalizedMessage());
                            }
                            callBack.onComplete(json.toString());
                        } else {
                            // A null map is reported as an error carrying the SDK's integer action
                            // code.
                            callBack.onError("发生错误：" + i);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        // Errors at either step pass on the throwable's localized message; cancels
                        // at each step carry a message naming which step was cancelled.
                        callBack.onError(throwable.getLocalizedMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        callBack.onCancel("获取用户信息取消");
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                callBack.onError(throwable.getLocalizedMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                callBack.onCancel("授权取消");
            }
        });
    }

    /**
     * Releases the shared API object, but the static references and the instance are kept.
     */
    public void release() {
        if (null != mShareAPI) mShareAPI.release();
    }

    /**
     * Passes the host Activity's result through to the shared API object; init or onBind must have
     * run first, since mShareAPI is used without a null check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }






    ///--------分享------------

    /**
     * 分享到各大平台  （分享为文字）
     *
     * @param share_type 分享的平台
     * @param textStr    文字
     */
    public void shareToText(SHARE_TYPE share_type, String textStr, QxqLoginShareCallBack back) {
        // A null image and null web send this down share's text-only branch.
        share(share_type, textStr, null, null, back);
    }


    /**
     * @param share_type   分享的平台
     * @param textStr      文字
     * @param imageLocalID 图片的本地id
     */
    public void shareToImage(SHARE_TYPE share_type, String textStr, int imageLocalID, QxqLoginShareCallBack back) {
        // Each image overload wraps its source (resource id, URL or Bitmap) in a UMImage tied to
        // the stored Activity and takes share's text-plus-image branch.
        share(share_type, textStr, new UMImage(mActivity, imageLocalID), null, back);
    }

    /**
     * @param share_type 分享的平台
     * @param textStr    文字
     * @param url        图片的url地址
     */
    public void shareToImage(SHARE_TYPE share_type, String textStr, String url, QxqLoginShareCallBack back) {
        share(share_type, textStr, new UMImage(mActivity, url), null, back);
    }

    /**
     * @param share_type 分享的平台
     * @param context    文字
     * @param image      图片的Bitmap对象
     */
    public void shareToImage(SHARE_TYPE share_type, String context, Bitmap image, QxqLoginShareCallBack back) {
        share(share_type, context, new UMImage(mActivity, image), null, back);
    }


    /**
     * 分享网页地址
     *
     * @param share_type  分享的平台
     * @param webUrl 网页地址
     * @param title  标题
     * @param context 文本内容
     * @param imageID 展示图标的图片本地ID
     */
    public void shareToUrl(SHARE_TYPE share_type, String webUrl, String title, String context, int imageID, QxqLoginShareCallBack back) {
        // The icon becomes the link's thumbnail; the text is also passed to share, but the web
        // branch does not attach it, so it appears only as the UMWeb description.
        UMImage image = new UMImage(mActivity, imageID);
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(context);
        share(share_type, context, null, web, back);
    }

    /**
     * 分享网页地址
     *
     * @param share_type  分享的平台
     * @param webUrl 网页地址
     * @param title  标题
     * @param context 文本内容
     * @param imageUrl 展示图标的图片网络地址
     */
    public void shareToUrl(SHARE_TYPE share_type, String webUrl, String title, String context, String imageUrl, QxqLoginShareCallBack back) {
        // Same flow as the resource-id overload, with the thumbnail built from a network address.
        UMImage image = new UMImage(mActivity, imageUrl);
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(context);
        share(share_type, context, null, web, back);
    }

    /**
     * The branch is chosen by which of image and web is set: image alone shares text plus image,
     * web alone shares only the link, and any other combination, including both null as from
     * shareToText, shares only the text.
     */
    private void share(SHARE_TYPE share_type, String text, UMImage image, UMWeb web, final QxqLoginShareCallBack callBack) {
        // Every image share gets the bundled thumb drawable as its thumbnail, whatever the image's
        // own source.
        if (null != image) image.setThumb(new UMImage(mActivity, R.drawable.thumb));
        final SHARE_MEDIA shareMedia = getShareMedia(share_type);
        //分享文字、图片
        if (null == web && null != image) {
            new ShareAction(mActivity).withText(text).withMedia(image)
                    .setPlatform(shareMedia)
                    .setCallback(new UMShareListener() {
                        // All three branches report the same fixed messages, so the callback does
                        // not reveal which kind of share ran.
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            callBack.onStart("分享开始");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            callBack.onComplete("分享成功");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            callBack.onError(throwable.getLocalizedMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            callBack.onCancel("分享取消");
                        }
                    })
                    .share();
        } else if (null != web && null == image) {//分享网页
            // Only the UMWeb is attached; the text argument is not used in this branch.
            new ShareAction(mActivity).withMedia(web)
                    .setPlatform(shareMedia)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            callBack.onStart("分享开始");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            callBack.onComplete("分享成功");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            callBack.onError(throwable.getLocalizedMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            callBack.onCancel("分享取消");
                        }
                    })
                    .share();
        } else {//分享文字
            // Reached with neither image nor web, and also when both are set, in which case the
            // image and link are both left out.
            new ShareAction(mActivity).withText(text).
                    setPlatform(shareMedia).
                    setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            callBack.onStart("分享开始");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            callBack.onComplete("分享成功");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            callBack.onError(throwable.getLocalizedMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            callBack.onCancel("分享取消");
                        }
                    }).share();
        }
    }

    /**
     * Maps the library's share types onto SDK platforms; anything not matched, including null,
     * falls through, so SHARE_TYPE.QZONE gives SHARE_MEDIA.QZONE while null gives
     * SHARE_MEDIA.WEIXIN_CIRCLE.
     */
    private SHARE_MEDIA getShareMedia(SHARE_TYPE share_type) {
        if (share_type == SHARE_TYPE.QQ) {
            return SHARE_MEDIA.QQ;
        } else if (share_type == SHARE_TYPE.QZONE) {
            return SHARE_MEDIA.QZONE;
        } else if (share_type == SHARE_TYPE.WEIXIN) {
            return SHARE_MEDIA.WEIXIN;
        }
        return SHARE_MEDIA.WEIXIN_CIRCLE;
    }

}
