/*
 * Builds client calls against the smart-home REST server: each public static method creates a
 * ManagerApi proxy from getRetrofit(BASE_URL), calls the matching annotated interface method, and
 * returns the resulting Observable scheduled on Schedulers.io(). Every request except login,
 * register and password reset carries an Authorization header made by joining
 * BaseData.Authorization and BaseData.access_token, so those values must be set before such a
 * method is called. The interface annotations decide the wire form: @FormUrlEncoded methods send
 * form fields, @Body methods hand an object to the converter, and updateAvatar sends a multipart
 * upload. Nothing is sent until the returned Observable is subscribed.
 */
package com.newland.wisdomhome.net.api;

import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.request.DeviceStrategy;
import com.newland.wisdomhome.model.request.ForgetRequest;
import com.newland.wisdomhome.model.request.HisAlarmRequest;
import com.newland.wisdomhome.model.request.LoginRequest;
import com.newland.wisdomhome.model.request.RegRequest;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceByPosResponse;
import com.newland.wisdomhome.model.response.DeviceByTypeResponse;
import com.newland.wisdomhome.model.response.DeviceCountResponse;
import com.newland.wisdomhome.model.response.DeviceListResponse;
import com.newland.wisdomhome.model.response.DeviceStrategyResponse;
import com.newland.wisdomhome.model.response.EnvirResponse;
import com.newland.wisdomhome.model.response.GroupsResponse;
import com.newland.wisdomhome.model.response.HisAlarmResponse;
import com.newland.wisdomhome.model.response.LampListResponse;
import com.newland.wisdomhome.model.response.LoginResponse;
import com.newland.wisdomhome.model.response.MonthByCodeResponse;
import com.newland.wisdomhome.model.response.MonthConResponse;
import com.newland.wisdomhome.model.response.SafeStrategyResponse;
import com.newland.wisdomhome.model.response.SceneResponse;
import com.newland.wisdomhome.model.response.SceneStateResponse;
import com.newland.wisdomhome.model.response.TempByPosResponse;
import com.newland.wisdomhome.model.response.YearConResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Describe:接口的定义
 */

public class ApiContent extends ApiManager {

    /**
     * Shared static proxy, reassigned by every method just before it is used rather than created
     * once, so each call picks up the current value of BASE_URL.
     */
    protected static ManagerApi managerApi;
    /**
     * Server root that every relative path in ManagerApi resolves against; public and non-final,
     * so it can be changed at run time and the next method call uses the new value.
     */
    public static String BASE_URL = "http://192.168.68.125:8083";
    /**
     * Relative path on the same server, in the same form as the ManagerApi paths; it is not joined
     * to BASE_URL anywhere in this class.
     */
    public static String AVATAR = "/smartHome/img/showAvatar";

    //接口list

    //图片接口
    public static Observable<BaseResponse> updateAvatar(String url) {
        // 图片的处理
        File file = new File(url);

        // 创建 RequestBody，用于封装构建 RequestBody
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/png"), file);

        // MultipartBody.Part 的 name 属性，name ="file"，应该与服务器入参相匹配
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // 添加描述
        String descriptionString = "hello, 这是文件描述";
        // The image is handed to OkHttp as a File, so it is read only when the request body is
        // written after subscription; a missing path fails then, not here. It is always labelled
        // image/png and sent as part "file" under its own name, beside this fixed text sent as the
        // "description" part.
        RequestBody description =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), descriptionString);

        // Built fresh for this call, with getRetrofit given whatever BASE_URL holds right now.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        // The header value is concatenated now, at call time, so a token changed later does not
        // affect this Observable; if access_token is null the header gets the text null appended
        // rather than being omitted.
        return managerApi.updateAvatar(BaseData.Authorization + BaseData.access_token,description, body).subscribeOn(Schedulers.io());
    }

    //base登录接口
    public static Observable<LoginResponse> postLogin(LoginRequest request) {
        // Login sends no Authorization header; the LoginRequest goes to the converter as the
        // request body.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        // subscribeOn only moves the network call onto the io scheduler; with no observeOn,
        // results and errors arrive on that thread, so callers switch threads themselves if
        // needed.
        return managerApi.postLogin(request).subscribeOn(Schedulers.io());
    }

    //reg
    public static Observable<LoginResponse> postReg(RegRequest request) {
        // Registration is answered with the same LoginResponse type as login and likewise needs no
        // token.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.postReg(request).subscribeOn(Schedulers.io());
    }

    //忘记密码
    public static Observable<BaseResponse> postForget(ForgetRequest request) {
        // Password reset is the third call made without an Authorization header.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.postForget(request).subscribeOn(Schedulers.io());
    }

    //获取统计量列表
    public static Observable<DeviceCountResponse> getRooms() {
        // Issues the header-only GET to the device-count endpoint and yields a
        // DeviceCountResponse; it takes no other arguments.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getRooms(BaseData.Authorization + BaseData.access_token).subscribeOn(Schedulers.io());
    }

    //获取 Groups
    public static Observable<GroupsResponse> getGroups(String groupCode) {
        // groupCode is sent as a form field of the same name; Retrofit leaves a null field value
        // out of the form instead of sending it.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getGroups(BaseData.Authorization + BaseData.access_token,groupCode).subscribeOn(Schedulers.io());
    }

    //获取 DeviceByType
    public static Observable<DeviceByTypeResponse> getDeviceByType(String groupCode) {
        // Same form field as getGroups, but posted to the device-type endpoint and parsed into a
        // DeviceByTypeResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getDeviceByType(BaseData.Authorization + BaseData.access_token,groupCode).subscribeOn(Schedulers.io());
    }

    //获取 addDevice
    public static Observable<BaseResponse> addDevice(String gatewayId,String deviceTypeCode,String pos,String deviceTag,String deviceName) {
        // All five strings travel as separate form fields named after the parameters; the argument
        // order here must match ManagerApi.addDevice, since all are plain Strings and a swap would
        // still compile.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.addDevice(BaseData.Authorization + BaseData.access_token,gatewayId,deviceTypeCode,pos,deviceTag,deviceName).subscribeOn(Schedulers.io());
    }

    //获取 getDeviceList
    public static Observable<DeviceListResponse> getDeviceList(String pos) {
        // pos is sent as the form field pos, the same name that addDevice and changePos use.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getDeviceList(BaseData.Authorization + BaseData.access_token,pos).subscribeOn(Schedulers.io());
    }

    //解绑设备
    public static Observable<BaseResponse> unBindDevice(String deviceIds) {
        // deviceIds goes out as one form field exactly as passed; any list format inside it is up
        // to the caller.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.unBindDevice(BaseData.Authorization + BaseData.access_token,deviceIds).subscribeOn(Schedulers.io());
    }

    //修改设备位置
    public static Observable<BaseResponse> changePos(int deviceId,String pos) {
        // deviceId is an int, so the form field carries its decimal text, e.g. 42 becomes
        // deviceId=42.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.changePos(BaseData.Authorization + BaseData.access_token,deviceId,pos).subscribeOn(Schedulers.io());
    }

    //安防 接口#################################
    //安防 getAllStrategy
    public static Observable<SafeStrategyResponse> getAllStrategy() {
        // Header-only GET that returns every safe strategy in one SafeStrategyResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getAllStrategy(BaseData.Authorization + BaseData.access_token).subscribeOn(Schedulers.io());
    }

    //安防 setSafeStrategy
    public static Observable<BaseResponse> setSafeStrategy(SafeStrategyResponse.DataBean.SafeStrategyVo vo) {
        // The whole SafeStrategyVo, a nested type of the response model, is sent back as the
        // request body, so an object read from getAllStrategy has the shape this call posts.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.setSafeStrategy(BaseData.Authorization + BaseData.access_token,vo).subscribeOn(Schedulers.io());
    }

    //获取 getHisAlarm
    public static Observable<HisAlarmResponse> getHisAlarm(HisAlarmRequest request) {
        // Unlike most queries here, the filter travels as a converted HisAlarmRequest body rather
        // than as form fields.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getHisAlarm(BaseData.Authorization + BaseData.access_token, request).subscribeOn(Schedulers.io());
    }

    //差不多一个月的统计
    public static Observable<MonthConResponse> getMonthCon() {
        // Header-only GET to the usage overview endpoint, parsed into MonthConResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getMonthCon(BaseData.Authorization + BaseData.access_token).subscribeOn(Schedulers.io());
    }

    //获取 月统计图
    public static Observable<MonthByCodeResponse> getMonthByCode(String typeCode) {
        // typeCode becomes the form field typeCode; results fill MonthByCodeResponse, whose data
        // list starts empty rather than null.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getMonthByCode(BaseData.Authorization + BaseData.access_token,typeCode).subscribeOn(Schedulers.io());
    }

    //获取 年统计图
    public static Observable<YearConResponse> getYearCon(String typeCode) {
        // Same typeCode form field as getMonthByCode, posted to the yearly usage endpoint instead.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getYearCon(BaseData.Authorization + BaseData.access_token,typeCode).subscribeOn(Schedulers.io());
    }

    //获取 getScenesState
    public static Observable<SceneStateResponse> getScenesState() {
        // Header-only GET that lists the scenes and their state.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getScenesState(BaseData.Authorization + BaseData.access_token).subscribeOn(Schedulers.io());
    }

    //场景模式 开关
    public static Observable<BaseResponse> controlScene(String code) {
        // The parameter is named code here but is posted as the form field sceneCode.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.controlScene(BaseData.Authorization + BaseData.access_token,code).subscribeOn(Schedulers.io());
    }

    //获取 getScenesData
    public static Observable<SceneResponse> getScenesData(String code) {
        // Also posts code as sceneCode, this time to the endpoint that returns the strategy list
        // for that scene.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getScenesData(BaseData.Authorization + BaseData.access_token,code).subscribeOn(Schedulers.io());
    }

    //setSceneControl
    public static Observable<BaseResponse> setSceneControl(String id,String status) {
        // id and status are both strings, sent unchanged as the form fields id and status.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.setSceneControl(BaseData.Authorization + BaseData.access_token,id,status).subscribeOn(Schedulers.io());
    }

    //获取 getOverviewByPos
    public static Observable<TempByPosResponse> getTempByPos(String posCode) {
        // Posts posCode to the environment change overview endpoint and parses the reply as a
        // TempByPosResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getTempByPos(BaseData.Authorization + BaseData.access_token,posCode).subscribeOn(Schedulers.io());
    }

    //getDayByPos
    public static Observable<EnvirResponse> getDayByPos(String posCode) {
        // getDayByPos and getMonthByPos differ only in endpoint path; both post posCode and parse
        // into EnvirResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getDayByPos(BaseData.Authorization + BaseData.access_token,posCode).subscribeOn(Schedulers.io());
    }
    //getMonthByPos
    public static Observable<EnvirResponse> getMonthByPos(String posCode) {
        // Monthly counterpart of getDayByPos, with the same posCode field and response type.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getMonthByPos(BaseData.Authorization + BaseData.access_token,posCode).subscribeOn(Schedulers.io());
    }

    //获取 getDeviceByPos
    public static Observable<DeviceByPosResponse> getDeviceByPos(String posCode) {
        // posCode is posted to the device strategy overview endpoint, parsed into
        // DeviceByPosResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getDeviceByPos(BaseData.Authorization + BaseData.access_token,posCode).subscribeOn(Schedulers.io());
    }

    //获取 灯列表
    public static Observable<LampListResponse> getLampList(String posCode) {
        // posCode is posted to fetch the light list for that position as a LampListResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getLampList(BaseData.Authorization + BaseData.access_token,posCode).subscribeOn(Schedulers.io());
    }

    //修改灯状态
    public static Observable<BaseResponse> changeLampStatus(String deviceIds,String status) {
        // Targets devices by the deviceIds string, whereas controlDevice targets them by position
        // and type.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.changeLampStatus(BaseData.Authorization + BaseData.access_token,deviceIds,status).subscribeOn(Schedulers.io());
    }

    //按位置和类型控制设备状态
    public static Observable<BaseResponse> controlDevice(String posCode,String typeCode,String status) {
        // Sends posCode, typeCode and status as three form fields; the argument order matches the
        // interface method, and all three are Strings, so a swap would still compile.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.controlDevice(BaseData.Authorization + BaseData.access_token,posCode,typeCode,status).subscribeOn(Schedulers.io());
    }

    //设置策略
    public static Observable<BaseResponse> setDeviceStrategy(DeviceStrategy strategyRequest) {
        // The DeviceStrategy object is the converted request body; getDeviceStrategy returns the
        // same type inside a DeviceStrategyResponse.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.setDeviceStrategy(BaseData.Authorization + BaseData.access_token,strategyRequest).subscribeOn(Schedulers.io());
    }

    //获取策略
    public static Observable<DeviceStrategyResponse> getDeviceStrategy(String posCode, String typeCode) {
        // Looks up a strategy by the same posCode and typeCode pair that controlDevice uses, sent
        // as form fields.
        managerApi = getRetrofit(BASE_URL).create(ManagerApi.class);
        return managerApi.getDeviceStrategy(BaseData.Authorization + BaseData.access_token,posCode,typeCode).subscribeOn(Schedulers.io());
    }

    //ApiService
    private static interface ManagerApi {
        //图片接口 updateAvatar
        @Multipart
        @POST("/smartHome/img/updateAvatar")
        Observable<BaseResponse> updateAvatar(
                @Header("Authorization") String access_token,
                @Part("description") RequestBody description,
                @Part MultipartBody.Part file);

        //登录接口
        @POST("/smartHome/auth/login")
        Observable<LoginResponse> postLogin(
                @Body LoginRequest request);

        //注册
        @POST("/smartHome/auth/register")
        Observable<LoginResponse> postReg(
                @Body RegRequest request);

        //忘记密码
        @POST("/smartHome/auth/resetPwd")
        Observable<BaseResponse> postForget(
                @Body ForgetRequest request);

        //统计量列表
        @GET("/smartHome/device/getDeviceCount")
        Observable<DeviceCountResponse> getRooms(
                @Header("Authorization") String access_token);

        //获取 Groups
        @FormUrlEncoded
        @POST("/smartHome/device/getGroup")
        Observable<GroupsResponse> getGroups(
                @Header("Authorization") String access_token,
                @Field("groupCode") String groupCode);

        //获取 DeviceByType
        @FormUrlEncoded
        @POST("/smartHome/device/getDeviceType")
        Observable<DeviceByTypeResponse> getDeviceByType(
                @Header("Authorization") String access_token,
                @Field("groupCode") String groupCode);

        //获取 addDevice
        @FormUrlEncoded
        @POST("/smartHome/device/save")
        Observable<BaseResponse> addDevice(
                @Header("Authorization") String access_token,
                @Field("gatewayId") String gatewayId,
                @Field("deviceTypeCode") String deviceTypeCode,
                @Field("pos") String pos,
                @Field("deviceTag") String deviceTag,
                @Field("deviceName") String deviceName);

        //获取 getDeviceList
        @FormUrlEncoded
        @POST("/smartHome/device/getDeviceList")
        Observable<DeviceListResponse> getDeviceList(
                @Header("Authorization") String access_token,
                @Field("pos") String pos);

        //解绑设备 unBind
        @FormUrlEncoded
        @POST("/smartHome/device/unbind")
        Observable<BaseResponse> unBindDevice(
                @Header("Authorization") String access_token,
                @Field("deviceIds") String deviceIds);

        //修改设备位置 changePos
        @FormUrlEncoded
        @POST("/smartHome/device/changePos")
        Observable<BaseResponse> changePos(
                @Header("Authorization") String access_token,
                @Field("deviceId") int deviceId,
                @Field("pos") String pos);

        //安防 getAllStrategy
        @GET("/smartHome/safe/strategy/getAll")
        Observable<SafeStrategyResponse> getAllStrategy(
                @Header("Authorization") String access_token);

        //安防 setSafeStrategy
        @POST("/smartHome/safe/strategy/update")
        Observable<BaseResponse> setSafeStrategy(
                @Header("Authorization") String access_token,
                @Body SafeStrategyResponse.DataBean.SafeStrategyVo strategyVo);

        //获取 getHisAlarm
        @POST("/smartHome/historyError/select")
        Observable<HisAlarmResponse> getHisAlarm(
                @Header("Authorization") String access_token,
                @Body HisAlarmRequest request);

        //差不多一个月的统计
        @GET("/smartHome/device/usage/overview")
        Observable<MonthConResponse> getMonthCon(
                @Header("Authorization") String access_token);

        //月用量 getMonthByCode
        @FormUrlEncoded
        @POST("/smartHome/device/usage/month")
        Observable<MonthByCodeResponse> getMonthByCode(
                @Header("Authorization") String access_token,
                @Field("typeCode") String typeCode);

        //年用量 getYearCon
        @FormUrlEncoded
        @POST("/smartHome/device/usage/year")
        Observable<YearConResponse> getYearCon(
                @Header("Authorization") String access_token,
                @Field("typeCode") String typeCode);

        //获取 getScenesState
        @GET("/smartHome/scene/strategy/getScenes")
        Observable<SceneStateResponse> getScenesState(
                @Header("Authorization") String access_token);

        //场景模式 开关
        @FormUrlEncoded
        @POST("/smartHome/scene/strategy/changeSceneStatus")
        Observable<BaseResponse> controlScene(
                @Header("Authorization") String access_token,
                @Field("sceneCode") String sceneCode);

        //获取 getScenesData
        @FormUrlEncoded
        @POST("/smartHome/scene/strategy/getStrategyList")
        Observable<SceneResponse> getScenesData(
                @Header("Authorization") String access_token,
                @Field("sceneCode") String sceneCode);

        //父子关联的改变 setSceneControl
        @FormUrlEncoded
        @POST("/smartHome/scene/strategy/changeStrategyStatus")
        Observable<BaseResponse> setSceneControl(
                @Header("Authorization") String access_token,
                @Field("id") String id,
                @Field("status") String status);

        //首页年月日数据 getOverviewByPos
        @FormUrlEncoded
        @POST("/smartHome/env/change/overview")
        Observable<TempByPosResponse> getTempByPos(
                @Header("Authorization") String access_token,
                @Field("posCode") String posCode);

        //首页年月日数据 getDayByPos
        @FormUrlEncoded
        @POST("/smartHome/env/change/day")
        Observable<EnvirResponse> getDayByPos(
                @Header("Authorization") String access_token,
                @Field("posCode") String posCode);

        //首页年月日数据 getMonthByPos
        @FormUrlEncoded
        @POST("/smartHome/env/change/month")
        Observable<EnvirResponse> getMonthByPos(
                @Header("Authorization") String access_token,
                @Field("posCode") String posCode);

        //获取 getDeviceByPos
        @FormUrlEncoded
        @POST("/smartHome/device/strategy/overview")
        Observable<DeviceByPosResponse> getDeviceByPos(
                @Header("Authorization") String access_token,
                @Field("posCode") String posCode);

        //获取 灯列表
        @FormUrlEncoded
        @POST("/smartHome/device/strategy/getLightList")
        Observable<LampListResponse> getLampList(
                @Header("Authorization") String access_token,
                @Field("posCode") String posCode);

        //修改灯状态
        @FormUrlEncoded
        @POST("/smartHome/device/changeStatus")
        Observable<BaseResponse> changeLampStatus(
                @Header("Authorization") String access_token,
                @Field("deviceIds") String deviceIds,
                @Field("status") String status);

        //按位置和类型控制设备状态
        @FormUrlEncoded
        @POST("/smartHome/device/strategy/changeStatus")
        Observable<BaseResponse> controlDevice(
                @Header("Authorization") String access_token,
                @Field("posCode") String posCode,
                @Field("typeCode") String typeCode,
                @Field("status") String status);

        //设置策略
        @POST("/smartHome/device/strategy/save")
        Observable<BaseResponse> setDeviceStrategy(
                @Header("Authorization") String access_token,
                @Body DeviceStrategy strategyRequest);

        //获取策略
        @FormUrlEncoded
        @POST("/smartHome/device/strategy/get")
        Observable<DeviceStrategyResponse> getDeviceStrategy(
                @Header("Authorization") String access_token,
                @Field("posCode") String posCode,
                @Field("typeCode") String typeCode);
    }

}
