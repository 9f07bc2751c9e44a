/*
 * Provides a flat set of static entry points that forward share, login, event-reporting,
 * configuration, payment and network queries to singleton helpers: WxEntity, QQEntry, WeiBoEntity,
 * CeltEntity and NetworkHelper. Nearly every method returns what its helper returns, and none of
 * them keeps state of its own. Results that arrive later, such as a payment outcome, travel back
 * through the native androidPayCallback. Integer codes coming in, such as the third-party type,
 * are matched against Java enum ordinals.
 */
package org.cocos2dx.cpp;

import java.util.HashMap;

import org.cocos2dx.celt.CeltEntity;
import org.cocos2dx.config.Config;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.networkhelper.NetworkHelper;
import org.cocos2dx.qqshare.QQEntry;
import org.cocos2dx.weiboshare.WeiBoEntity;
import org.cocos2dx.wxshare.WxEntity;

public class CppInterface {

	//enum please keep corresponding
	public enum thirdPartyType{
		NONE,
		WX,
		QQ,
		WEIBO,
	}
	
	// share interface
	public static void wxShareText(String text ,boolean shareFriend) {
		// If canShareWx rejects the share object, the call returns without sharing and without
		// reporting anything. The friend flag is set before ShareText so that this share uses it.
		WxEntity.WXShare share = WxEntity.getSingleton().getWXShare();
		boolean installWx = WxEntity.getSingleton().canShareWx(share);
		if(installWx) {
			share.setShareFriend(shareFriend);
			share.ShareText(text);
		}
	}
	
	/**
	 * Uses the same gate and flag order as wxShareText, but the share object sends a local image
	 * file instead.
	 */
	public static void wxShareImage(String filePath,boolean shareFriend) {
		WxEntity.WXShare share = WxEntity.getSingleton().getWXShare();
		boolean installWx = WxEntity.getSingleton().canShareWx(share);
		if(installWx) {
			share.setShareFriend(shareFriend);
			share.ShareImg(filePath);
		}
	}
	
	public static void wxShareWeb (String tittle,String descrip,
			String wbLink,String iconPath,boolean shareFriend) {
		// Uses the same WeChat gate; the title, description, link and icon path pass through in
		// the order given.
		WxEntity.WXShare share = WxEntity.getSingleton().getWXShare();
		boolean installWx = WxEntity.getSingleton().canShareWx(share);
		if(installWx) {
			share.setShareFriend(shareFriend);
			share.ShareWeb(tittle,descrip,wbLink,iconPath);
		}
	}
	
	public static void weiboShareWeb (String tittle,String descrip,
			String wbLink,String imgPath) {
		// Unlike the WeChat methods, no install check runs here before the share.
		WeiBoEntity wbShare = WeiBoEntity.getInstance();
		wbShare.shareImage(tittle,descrip,wbLink,imgPath);
	}
	
	public static void qqshareDefault(String title,String summary,
			String targetUrl,String iconUrl,String appName,boolean isQzone) {
		// isQzone picks the Qzone helper; otherwise the QQ helper receives the identical five
		// arguments.
		if(isQzone) {
			QQEntry.MyShareQZone sh_zone = QQEntry.getInstance().getMyShareQZone();
			sh_zone.shareDefault(title, summary, targetUrl, iconUrl , appName);
		}else {
			QQEntry.MyQQShare sh_qq = QQEntry.getInstance().getMyQQShare();
			sh_qq.shareDefault(title, summary, targetUrl, iconUrl, appName);
		}
	}
	
	public static void qqShareMusic(String title,String summary,
			String targetUrl,String audioUrl,String imgUrl,String appName,boolean isQzone) {
		// Same routing as qqshareDefault, adding the audio and image URLs.
		if(isQzone) {
			QQEntry.MyShareQZone sh_zone = QQEntry.getInstance().getMyShareQZone();
			sh_zone.ShareMusic(title, summary, targetUrl, audioUrl, imgUrl,appName);
		}else {
			QQEntry.MyQQShare sh_qq = QQEntry.getInstance().getMyQQShare();
			sh_qq.ShareMusic(title, summary, targetUrl, audioUrl, imgUrl,appName);
		}
	}
	
	public static void qqShareSingleTexture(String filePath,String appName,boolean isQzone) {
		// Same Qzone/QQ routing, with a local file path for the image.
		if(isQzone) {
			QQEntry.MyShareQZone sh_zone = QQEntry.getInstance().getMyShareQZone();
			sh_zone.ShareSingleTexture(filePath,appName);
		}else {
			QQEntry.MyQQShare sh_qq = QQEntry.getInstance().getMyQQShare();
			sh_qq.ShareSingleTexture(filePath,appName);
		}
	}
	
	public static void shareVidoToQzone(String appName,String videoPath) {
		// The video share has only a Qzone path, with no QQ branch.
		QQEntry.MyShareQZone sh_zone = QQEntry.getInstance().getMyShareQZone();
		sh_zone.ShareVido(appName, videoPath);
	}
	
	/** interface start **/
	
	//资源上传接口
	public static void uploadFile(String filePath) {
		// Any exception from the upload is printed and swallowed, so the caller gets no failure
		// signal from this method.
		try {
			CeltEntity.getInstance().uploadFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//用户绑定接口
	public static void bindUserId(String logintypeStr, long userId) {
		CeltEntity.getInstance().bindUserId(logintypeStr  , userId);
	}
	//用户注销解绑接口
	public static void unbindUserId(long userId) {
		CeltEntity.getInstance().unbindUserId( userId);
	}
	
	/**
	 * 第三方授权登录接口
	 */
	public static void thirdPartyLogin(int loginType){
		CeltEntity.getInstance().thirdPartyLogin(loginType);
	}
	
	/**
	 * 获取任务列表接口, 拿到json格式的列表
	 * @return String
	 */
	public static String getTaskList(){
		return CeltEntity.getInstance().getTaskJsonString();
	}
	
	/**
	 *
	 * 获取支付配置的接口, 拿到json格式的配置。
	 * @return String
	 */
	public static String getPayConfig(){
		return CeltEntity.getInstance().getPayConfigString();
	}
	
	/**
	 * 获取支付商品配置
	 * 
	 * */
	public static String getPayItemConfig(){
		return CeltEntity.getInstance().getPayItemConfigString();
	}
	
	/**
	 * 获取用户协议
	 * 
	 * */
	public static String getAgreement(){
		return CeltEntity.getInstance().getAgreementString();
	}
	
	/**
	 * 获取开发者头像配置
	 * 
	 * */
	public static String getOpusAvatarConfig(){
		return CeltEntity.getInstance().getOpusAvatarConfigString();
	}
	
	/**
	 * 是否进入更新的字段
	 * 
	 * */
	public static boolean isInVersionUpdating(){
		return CeltEntity.getInstance().isInVersionUpdating();
	}
	
	/**
	 * 检查是否有更新的
	 * 
	 * */
	public static boolean checkNewVersion(){
		return CeltEntity.getInstance().checkNewVersion();
	}
	
	/**
	 * 更新到新版本
	 * 
	 * */
	public static void updateToNewVersion(){
		// Always passes true to tryUpdateToNewVersion; no caller-controlled variant is exposed
		// here.
		CeltEntity.getInstance().tryUpdateToNewVersion(true);
	}
	
	/**
	 * 用户是否忽略更新
	 * 
	 * */
	public static boolean isUserIgonredUpdate(){
		return CeltEntity.getInstance().isUserIgonredUpdate();
	}
	
	/**
	 * 获取任务配置
	 * 
	 * */
	public static String getTaskConfig(){
		return CeltEntity.getInstance().getTaskConfig();
	}
	
	/**
	 * 上报购买事件
	 */
	static public void reportBuy(String item,int amount,double realCost) { 
		CeltEntity.getInstance().reportBuy(item, amount, realCost);
	}
	
	/**
	 * 上报奖励事件
	 */
	public static void reportReward(double safeNumber,int rewardNumber) { 
		// This overload takes only an amount and a count, while the four-argument overload below
		// adds a reward type and a number type.
		CeltEntity.getInstance().reportReward(safeNumber, rewardNumber);
	}
	/**
	 * 上报玩家获得奖励事件
	 */
	public static void reportReward(String rewardType,int rewardNumber,double rewardSafeNumber,int rewardNumberType) { 
		CeltEntity.getInstance().reportReward(rewardType,rewardNumber,rewardSafeNumber,rewardNumberType );
	} 
	
	/**
	 * 等级上报
	 */
	public static void reportPlayerLevel(int playerlevel) {
		CeltEntity.getInstance().reportPlayerLevel(playerlevel);
	}
	/**
	 * This overload adds the user's uuid to the level report.
	 */
	public static void reportPlayerLevel(long user_uuid, int playerlevel) {
		CeltEntity.getInstance().reportPlayerLevel(user_uuid,playerlevel);
	}
	
	/**
	 * 自定义事件上报
	 * @param eventId
	 * 自定义的事件id
	 */
	public static void reportCustomEvent(String eventId){
		CeltEntity.getInstance().reportCustomEvent(eventId);
	}
	
	/**
	 * 获取 服务器获取平台配置
	 * */
	public static String getServerConfig(){
		return CeltEntity.getInstance().getServerConfig();
	}
	
	/**
	 * 上报自定义事件，增加参数
	 * @param eventId
	 * @param parameterKey
	 * @param parameterValue
	 */
	public static void reportCustomEvent(String eventId , String parameterKey , String parameterValue ){
		// Builds a map with exactly one entry, so an event carries a single parameter per call; a
		// HashMap accepts a null key or value here.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put(parameterKey, parameterValue);
		CeltEntity.getInstance().reportCustomEvent(eventId, parameter);
	}
	
	/**
	 * 请求计费接口
	 * 免费模式下直接回调支付结果 0
	 * */
	public static void doPay(int celtId,int payType){
		// In free mode, androidPayCallback(0) runs on the calling thread before doPay returns and
		// CeltEntity is never called. Otherwise the request and result codes from AppActivity go
		// with the pay request.
		if(Config.FREE_PAY)
		{
			androidPayCallback(0);//调用支付回调
		}
		else
			CeltEntity.getInstance().doPay(celtId, payType, AppActivity.DO_PAY_CELT, AppActivity.DO_PAY_CELT_BACK);
	}

	/**
	 * 获取订单号
	 */
	public static String getOrderId(){
		return CeltEntity.getInstance().getOrderid();
	}
	
	public static String getNoticeConfig(){
		return CeltEntity.getInstance().getNoticeConfigJosn();
	}

	/**
	 * 可使用的支付方式
	 */
	public static int[] getAvailableCeltPayType( int celtId){ 
		// Returns the helper's array as is; this method neither copies nor checks it.
		return CeltEntity.getInstance().getAvailableCeltPayType( celtId);
	}
	/**
	 * 网络速度
	 */
	public static int getNetWorkSpeed(){
		// Speed and connectivity come from NetworkHelper rather than CeltEntity.
		return NetworkHelper.getInstance().getNetworkSpeed();
	}
	/**
	 * @return --  true 有网       false     没网
	 */
	public static boolean getNetWorkConnect(){
		return NetworkHelper.getInstance().getNetWorkConnect();
	}
	
	public static String getTagsConfig(){
		return CeltEntity.getInstance().getTagsJsonString();
	}
	
	public static String getChannel(){
		// The channel is read through CeltEntity's config agent.
		return CeltEntity.getInstance().getConfigAgent().getChannel();
	}
	public static boolean isInstallthirdPartySoftware(int type){
		// The chained ternary tests WX, then QQ, then WEIBO. Type 2 runs only the QQ check, while
		// 0 (NONE) or any out-of-range value returns false.
		return  type == thirdPartyType.WX.ordinal()?WxEntity.getSingleton().isInstallWx():
				type == thirdPartyType.QQ.ordinal()?QQEntry.getInstance().isIstallQQ():
				type == thirdPartyType.WEIBO.ordinal()?WeiBoEntity.getInstance().isIstallWeiBo():false;
	}
	
	public static String getPopupAgreement(){
		return CeltEntity.getInstance().getPopupAgreement();
	}
	public static String getJsonByKey(String key){
		// Both key lookups return CeltEntity's strings unchanged; this layer does no parsing.
		return CeltEntity.getInstance().getJsonBykey(key);
	}
	public static String getJsonArrayByKey(String key){
		return CeltEntity.getInstance().getJsonArrayByKey(key);
	}
	/**
	 * 返回支付结果的通知
	 */
	public static native void androidPayCallback(int code);

}
