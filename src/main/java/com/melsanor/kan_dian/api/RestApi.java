/*
 * Declares the app's HTTP endpoints as a Retrofit interface that Retrofit turns into a working
 * client at runtime. Every endpoint uses the relative path index.php, with the server action
 * chosen by the r query value and any further arguments added as query, form or multipart values.
 * Each reply is parsed into BaseModel wrapping an entity type, and it is delivered either as an
 * RxJava Observable or as a Kotlin coroutine Deferred. Some identifiers change type between
 * endpoints (stuId is a String in some methods and an int in others), so callers must convert the
 * value to suit each method.
 */
package com.melsanor.kan_dian.api;

import com.melsanor.comm_core.net.BaseModel;
import com.melsanor.entity.LoginUserInfo;
import com.melsanor.kan_dian.download.FileBean;
import com.melsanor.kan_dian.entity.AddressBookListEntity;
import com.melsanor.kan_dian.entity.AnswerAddNewQuestionEntity;
import com.melsanor.kan_dian.entity.AnswerQuestionListEntity;
import com.melsanor.kan_dian.entity.AnswerQuestionResultEntity;
import com.melsanor.kan_dian.entity.AnswerSubmitQuestionEntity;
import com.melsanor.kan_dian.entity.AppUpdata;
import com.melsanor.kan_dian.entity.ApplyList;
import com.melsanor.kan_dian.entity.AutoSendMessageResult;
import com.melsanor.kan_dian.entity.CenterOrderEntity;
import com.melsanor.kan_dian.entity.CouponEntity;
import com.melsanor.kan_dian.entity.DefMsg;
import com.melsanor.kan_dian.entity.ExamDetailsEntity;
import com.melsanor.kan_dian.entity.ExamListData;
import com.melsanor.kan_dian.entity.HistoryEntity;
import com.melsanor.kan_dian.entity.HomeEntity;
import com.melsanor.kan_dian.entity.ImConfigEntity;
import com.melsanor.kan_dian.entity.ImStudentInfoEntity;
import com.melsanor.kan_dian.entity.InvoiceHistoryEntity;
import com.melsanor.kan_dian.entity.KefuEntity;
import com.melsanor.kan_dian.entity.LikeErrorCursorListEntity;
import com.melsanor.kan_dian.entity.LikeErrorQuestionAnswerCursorList;
import com.melsanor.kan_dian.entity.MessageNum;
import com.melsanor.kan_dian.entity.NoticeDetailsEntity;
import com.melsanor.kan_dian.entity.NoticeListEntity;
import com.melsanor.kan_dian.entity.NullEntity;
import com.melsanor.kan_dian.entity.PaperListBean;
import com.melsanor.kan_dian.entity.PaperListEntity;
import com.melsanor.kan_dian.entity.PostComment;
import com.melsanor.kan_dian.entity.PostContentEntity;
import com.melsanor.kan_dian.entity.PostEntity;
import com.melsanor.kan_dian.entity.PostList;
import com.melsanor.kan_dian.entity.PostSubmit;
import com.melsanor.kan_dian.entity.PurchasedEntity;
import com.melsanor.kan_dian.entity.QShareEntity;
import com.melsanor.kan_dian.entity.QuestionLEntetBean;
import com.melsanor.kan_dian.entity.QuestionsEntity;
import com.melsanor.kan_dian.entity.StudentSubjects;
import com.melsanor.kan_dian.entity.SuccessEntity;
import com.melsanor.kan_dian.entity.UpHeadEntity;
import com.melsanor.kan_dian.entity.UploadFile;
import com.melsanor.kan_dian.entity.UserInfoEntity;
import com.melsanor.kan_dian.entity.XunLianYingBookResult;
import com.melsanor.kan_dian.ui.home.bean.AgreementBean;
import com.melsanor.kan_dian.ui.home.bean.BannerBean;
import com.melsanor.kan_dian.ui.home.bean.CalendarClassBean;
import com.melsanor.kan_dian.ui.home.bean.CommitOrderDetailsBean;
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean;
import com.melsanor.kan_dian.ui.home.bean.DJBean;
import com.melsanor.kan_dian.ui.home.bean.EvaluateBean;
import com.melsanor.kan_dian.ui.home.bean.GoodsBean;
import com.melsanor.kan_dian.ui.home.bean.MoreClassBean;
import com.melsanor.kan_dian.ui.home.bean.OrderBackBean;
import com.melsanor.kan_dian.ui.home.bean.PayBackBean;
import com.melsanor.kan_dian.ui.home.bean.RankBean;
import com.melsanor.kan_dian.ui.home.bean.SysMsgBean;
import com.melsanor.kan_dian.ui.home.bean.TeacherInfoBean;
import com.melsanor.kan_dian.ui.home.bean.XiLieKeClassBean;
import com.melsanor.kan_dian.ui.home.bean.XunLianYingListBean;

import io.reactivex.Observable;

import java.util.List;

import kotlinx.coroutines.Deferred;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from the annotations alone, so each method's annotation,
 * parameter list and return type together define the request it sends. The Retrofit instance needs
 * a call adapter for both Observable and Deferred, and a converter that can parse BaseModel of
 * each entity. Without either, Retrofit rejects the method when building it. Some routes appear
 * more than once with different result types or HTTP verbs: banner/index, im/kefu/sig and
 * im/kefu/default-msg. The parsed type therefore depends on which method is called, not on the
 * route. With an RxJava call adapter, an Observable method sends nothing until it is subscribed.
 */
public interface RestApi {
    //首页
    @GET("index.php?r=series/app-home")
    Observable<BaseModel<HomeEntity>> getAppHome(@Query("stuId") String stuId);

    //首页顶部banner
    @GET("index.php?r=banner/index")
    Observable<BaseModel<BannerBean>> getBannerList();
    /**
     * 新首页轮播图
     */
    @GET("index.php?r=banner/index")
    Deferred<BaseModel<BannerBean>> getBannerHome();

    //首页 获取版本更新信息
    @GET("index.php?r=app-version/info")
    Observable<BaseModel<AppUpdata>> getVersion();

    /**
     * 点击事件统计
     */
    @GET("index.php?r=click-event/click-event")
    Deferred<BaseModel<Object>> getClickEvent(@Query("page") String page, @Query("event") String event, @Query("parameter") String jsonparamter);

    //首页 上传日志
    @GET("index.php?r=course-log/log")
    Observable<BaseModel<Object>> onUpLoadLog(@Query("shuidiId") int shuidiId,
                                              @Query("courseId") String courseId,
                                              @Query("currentTime") String currentTime,
                                              @Query("isLive") String isLive,
                                              @Query("type") String type,
                                              @Query("leaveRoom") int leaveRoom,
                                              @Query("stuId") String stuId);

    //训练营、指考精华课 历年真题历年真题 获取试卷列表
    @GET("index.php?r=series-paper/list")
    Observable<BaseModel<PaperListEntity>> onPaperList(@Query("stuId") int stuId);

    //训练营、指考精华课 历年真题 进入试卷
    @GET("index.php?r=series-paper/enter")
    Observable<BaseModel<QuestionsEntity>> onPaperEnter(@Query("courseId") int courseId,
                                                        @Query("paperId") int paperId,
                                                        @Query("stuId") String stuId,
                                                        @Query("isNew") int isNew);

    //训练营、指考精华课 历年真题 提交答案
    @FormUrlEncoded
    @POST("index.php?r=series-paper/submit")
    Observable<BaseModel<QuestionsEntity>> onSubmit(@Field("submissionId") int submissionId,
                                                    @Field("answer") String answer,
                                                    @Field("stuId") String stuId);

    //训练营、指考精华课 历年真题 试卷分享
    @GET("index.php?r=series-paper/share")
    Observable<BaseModel<QShareEntity>> onPaperShare(@Query("submissionId") int submissionId,
                                                     @Query("stuId") String stuId);

    //训练营、指考精华课 我的报考 获取报考信息
    @GET("index.php?r=user-center/apply-list")
    Observable<BaseModel<ApplyList>> getApplyList();

    //登录
    @FormUrlEncoded
    @POST("index.php?r=login/login")
    Observable<BaseModel<LoginUserInfo>> onLogin(@Field("tel")
                                                         String phone,
                                                 @Field("type") String type,
                                                 @Field("authCode") String authCode,
                                                 @Field("pwd") String pwd);

    //登录 发送验证码
    @GET("index.php?r=login/sms")
    Observable<BaseModel<String>> onSms(@Query("tel") String phone,
                                        @Query("type") int type);

    //登录 退出登录
    @GET("index.php?r=login/out")
    Observable<BaseModel<NullEntity>> onLogout();

    //重置登录密码
    @FormUrlEncoded
    @POST("index.php?r=user/reset")
    Observable<BaseModel<Object>> resetLoginPassword(@Field("tel") String phone,
                                                     @Field("authCode") String code,
                                                     @Field("pwd") String newPswd);

    //修改登录密码
    @FormUrlEncoded
    @POST("index.php?r=user/change-pwd")
    Observable<BaseModel<Object>> uploadLoginPassword(@Field("oldpwd") String oldPswd,
                                                      @Field("newpwd") String newPswd);

    //  系列课 系列课、小专业、训练营、指考 首页
    @GET("index.php?r=series/home")
    Observable<BaseModel<XiLieKeClassBean>> onXiLiKeClass(@Query("stuId") String stuId,
                                                          @Query("subjectId") String subjectId);

    //系列课 课程资料
    @GET("index.php?r=series/material")
    Deferred<BaseModel<FileBean>> getMaterial(@Query("courseId") int courseId,
                                              @Query("stuId") String stuId);

    // 上报用户设备
    @POST("index.php?r=user/device")
    Observable<BaseModel<String>> userDevice();

    // 更改用户信息
    @FormUrlEncoded
    @POST("index.php?r=user/modify")
    Observable<BaseModel<String>> onUserModify(@Field("name") String name,
                                               @Field("avatar") String filePath);

    //获取新增问题科目
    @GET("index.php?r=forum/doubt/subjects")
    Observable<BaseModel<StudentSubjects>> getAskQuestionsSubjects();

    //新增问题--提问
    @FormUrlEncoded
    @POST("index.php?r=forum/doubt/submit")
    Observable<BaseModel<List<kotlin.Unit>>> submitAskQuestion(@Field("subjectId") int subjectId,
                                                        @Field("teacherName") String teacherName,
                                                        @Field("title") String title,
                                                        @Field("content") String content,
                                                        @Field("imgs") String imgs);

    //我的消息
    @GET("index.php?r=message/list")
    Observable<BaseModel<SysMsgBean>> getMessageList(@Query("page") String page);

    //切换报名--获取团报信息  获取订单那支付列表
    @GET("index.php?r=apply-order/pay-info")
    Observable<BaseModel<CommitOrderDetailsBean>> onCommitGoodsDeatils(@Query("universityId") String universityId);

    //提交订单--报名单次、协议
    @GET("index.php?r=apply-order/submit")
    Observable<BaseModel<OrderBackBean>> onOrderSubmit(
            @Query("regionId") String regionId,
            @Query("orderId") String orderId,
            @Query("universityId") String universityId,
            @Query("couponNumber") String couponNumber,
            @Query("couponAmount") String couponAmount);

    //西列课 清除消息
    @GET("index.php?r=message/clear")
    Observable<BaseModel<Object>> messageClear();

    //点击 学习 进入课程（新）
    @GET("index.php?r=courses/enter")
    Observable<BaseModel<CourseEnterBean>> onEnterCourse(@Query("courseId") String courseId,
                                                         @Query("stuId") String stuId);


    //已购课程
    @GET("index.php?r=user/user/purchased")
    Observable<BaseModel<List<PurchasedEntity>>> getPurchased();

    //首页 更多课程
    @GET("index.php?r=home/multiple-course")
    Observable<BaseModel<MoreClassBean>> onHomeMoreClass();

    //课后做题--点亮、历史纠错列表
    @GET("index.php?r=tiku/favorite/subject-list")
    Observable<BaseModel<LikeErrorCursorListEntity>> requestLikeErrorCursorList(@Query("type") int type);

    //获取课后做题--点亮--纠错列表 浏览记录
    @GET("index.php?r=tiku/favorite/view")
    Observable<BaseModel<LikeErrorQuestionAnswerCursorList>> requestLikeErrorQuestionAnswerCursorList(@Query("type") int type,
                                                                                                      @Query("treeId") String treeId);

    //添加或移除收藏/取消纠错列表
    @GET("index.php?r=tiku/favorite/favorite")
    Observable<BaseModel<Object>> addOrMoveLikeIntoList(@Query("isFavorite") int isFavorite,
                                                        @Query("questionMainId") int questionMainId);

    //浏览记录
    @GET("index.php?r=history/index")
    Observable<BaseModel<HistoryEntity>> getHistory(@Query("page") int page);

    //获取科目
    @GET("index.php?r=tiku/subject/subjects")
    Observable<BaseModel<StudentSubjects>> getTKSubjects();

    //课后做题--获取真题目录
    @GET("index.php?r=tiku/paper/list")
    Observable<BaseModel<PaperListBean>> getPaperList(@Query("treeId") int treeId,
                                                      @Query("provinceId") int provinceId,
                                                      @Query("type") int type,
                                                      @Query("page") int page,
                                                      @Query("limit") int limit);

    //课后做题--点亮--进入考卷--纠错 查看试卷 试卷用户答案
    @GET("index.php?r=tiku/paper/enter")
    Observable<BaseModel<QuestionLEntetBean>> getTKPaperEnter(@Query("type") int type,
                                                              @Query("treeId") int treeId,
                                                              @Query("chapterId") int chapterId,
                                                              @Query("paperId") int paperId,
                                                              @Query("isNew") int isNew);


    //课后做题--点亮--进入考卷--纠错 查看试卷 提交答案
    @GET("index.php?r=tiku/paper/answer")
    Observable<BaseModel<String>> getTKPaperAnswer(@Query("type") int type,
                                                   @Query("submissionId") int submissionId,
                                                   @Query("questionId") int questionId,
                                                   @Query("answer") String answer);

    //获取订单中心列表
    @GET("index.php?r=user-center/order-list")
    Observable<BaseModel<CenterOrderEntity>> getCenterOrde(@Query("page") int page,
                                                           @Query("status") int status);

    //我的优惠卷列表
    @GET("index.php?r=user-center/coupon-list")
    Observable<BaseModel<CouponEntity>> onCouponList(@Query("status") String status);

    //创建发票申请
    @FormUrlEncoded
    @POST("index.php?r=invoice/invoice/create")
    Observable<BaseModel<SuccessEntity>> invoiceCreate(@Field("type") int type,
                                                       @Field("company") String company,
                                                       @Field("taxNo") String taxNo,
                                                       @Field("email") String email,
                                                       @Field("company_address_tel") String company_address_tel,
                                                       @Field("company_bank") String company_bank,
                                                       @Field("mark") String mark);

    //院校报名商品详情
    @GET("index.php?r=apply-order/university-info")
    Observable<BaseModel<GoodsBean>> onApplyGoodsDeatils(@Query("universityId") String universityId);

    // 获取未读消息
    @GET("index.php?r=home/unread-message")
    Observable<BaseModel<MessageNum>> getMessage();

    //提交老师评价
    @FormUrlEncoded
    @POST("index.php?r=courses/evaluate")
    Deferred<BaseModel<EvaluateBean>> getTeacherEvaluate(@Field("stuId") String stuId, @Field("courseId") String courseId, @Field("type") int type,
                                                         @Field("star") int star, @Field("comment") String commit, @Field("tags") String tags);

    //添加选择头像
    @Multipart
    @POST("index.php?r=user/avatar")
    Observable<BaseModel<UpHeadEntity>> upload_headFiles(@Part MultipartBody.Part body);

    //协议
    @GET("index.php?r=training-order/agreement")
    Observable<BaseModel<AgreementBean>> onAgreement(@Query("goodsId") String goodsId, @Query("province") String province);

    //上传文件
    @Multipart
    @POST("index.php?r=forum/post/upload")
    Observable<BaseModel<UploadFile>> uploadFiles(@Part MultipartBody.Part body);

    //提交帖子内容
    @FormUrlEncoded
    @POST("index.php?r=forum/post/submit")
    Observable<BaseModel<PostSubmit>> postSubmit(@Field("content") String content, @Field("files") String files, @Field("albumMainId") int albumMainIds);

    //帖子详情
    @GET("index.php?r=forum/post/info")
    Observable<BaseModel<PostContentEntity>> getPostInfo(@Query("id") int id, @Query("lastId") int lastId);

    //获取帖子板块列表
    @GET("index.php?r=forum/album/main-list")
    Observable<BaseModel<PostList>> getPostList();

    //获取系列课帖子列表
    @GET("index.php?r=forum/post/album-posts")
    Observable<BaseModel<PostEntity>> getPosts(@Query("lastId") int lastId, @Query("albumMainId") String albumMainId);

    @GET("index.php?r=forum/post/user-posts")
    Observable<BaseModel<PostEntity>> getUserPosts(@Query("lastId") int lastId, @Query("userPostsType") int userPostsType);

    //给帖子评论的评论
    @GET("index.php?r=forum/post/child-replies")
    Observable<BaseModel<PostComment>> getPostChildReplies(@Query("id") int id, @Query("lastId") int lastId, @Query("limit") int limit);

    //给帖子评论
    @FormUrlEncoded
    @POST("index.php?r=forum/post/reply")
    Observable<BaseModel<PostContentEntity.SlaveBean>> postReply(@Field("content") String content, @Field("type") int type, @Field("id") int id);

    //对帖子的操作（点赞、删除帖子评论、回复，帖子的操作）
    @FormUrlEncoded
    @POST("index.php?r=forum/post/operate")
    Observable<BaseModel<SuccessEntity>> postOperate(@Field("id") int id, @Field("operation") int operation, @Field("forMain") int forMain, @Field("forReply") int forReply, @Field("stat") int stat);

    //举报
    @FormUrlEncoded
    @POST("index.php?r=forum/post/report")
    Observable<BaseModel<SuccessEntity>> postReport(@Field("reportedId") int id, @Field("reason") String reason);

    //神机妙算 获取课表
    @GET("index.php?r=courses/courses")
    Observable<BaseModel<CalendarClassBean>> onCalendarClass(@Query("startTime") String startTime, @Query("endTime") String endTime, @Query("type") int type);

    // 训练营 首页
    @GET("index.php?r=training-term/detail")
    Observable<BaseModel<XunLianYingListBean>> onXunLianYingClass(@Query("termId") String termId);

    //点击 学习 进入课程（训练营）
    @GET("index.php?r=training-course/enter")
    Observable<BaseModel<CourseEnterBean>> onTrainingEnterCourse(@Query("courseId") String courseId);

    //训练营  老师信息
    @GET("index.php?r=training-term/consultant")
    Observable<BaseModel<TeacherInfoBean>> getTeacherInfo(@Query("termId") String termId);

    // 训练营 商品详情
    @GET("index.php?r=training-term/info")
    Observable<BaseModel<GoodsBean>> onTrainingGoodsDeatils(@Query("campId") String compId, @Query("termId") String termId);

    // 支付定金
    @GET("index.php?r=training-order/create-deposit")
    Deferred<BaseModel<PayBackBean>> commitDJ(@Query("courseId") String courseId, @Query("source") String source, @Query("amount") String amount, @Query("tradeType") String tradeType);


    //支付系列课
    @FormUrlEncoded
    @POST("index.php?r=series-order/order")
    Observable<BaseModel<PayBackBean>> commitXLKOrder(@Field("seriesId") String seriesId, @Field("provinceId") String provinceId);


    /**
     * The training-camp-paper list route returns PaperListEntity, the same type as onPaperList on
     * the series-paper route, so the same list code can render either source. The query key is
     * written as trimId, and the server sees exactly that spelling. Unlike onPaperList, it sends
     * no stuId, so the request carries only this one int. Because the parameter is a primitive it
     * can never be null, which means the query value is always present, even when it is zero
     * (trimId=0). The result types of this method and the next three line up: the list is read
     * first, then a paper is entered, submitted and shared.
     */
    @GET("index.php?r=training-camp-paper/list")
    Observable<BaseModel<PaperListEntity>> getPrainingPaperList(@Query("trimId") int trimId);

    /**
     * Enters a training-camp paper and returns QuestionsEntity, the same type that
     * onTrainingSubmit returns, so the question view can read the state on entry and after
     * submission with one model. It mirrors onPaperEnter but has no stuId parameter, so it sends
     * only courseId, paperId and isNew. All three are primitive ints, so each is always added to
     * the query, and a caller must supply an actual value for isNew rather than leave it out. For
     * example, courseId=5, paperId=12, isNew=1 produce the query values
     * courseId=5&paperId=12&isNew=1.
     */
    @GET("index.php?r=training-camp-paper/enter")
    Observable<BaseModel<QuestionsEntity>> onTrainingPaperEnter(@Query("courseId") int courseId,
                                                                @Query("paperId") int paperId,
                                                                @Query("isNew") int isNew);

    /**
     * Asks the training-camp-paper share route for QShareEntity, the same type that onPaperShare
     * returns on the series route. Only the int submissionId is sent. This method and
     * onTrainingSubmit both take a submissionId, while the list and enter methods never take one.
     * A caller must therefore already hold that value from an earlier reply before calling share.
     * As a primitive, submissionId is always written to the query, so a missing id goes out as
     * submissionId=0 rather than being left off.
     */
    @GET("index.php?r=training-camp-paper/share")
    Observable<BaseModel<QShareEntity>> onTrainingPaperShare(@Query("submissionId") int submissionId);

    @FormUrlEncoded
    @POST("index.php?r=training-camp-paper/submit")
    Observable<BaseModel<QuestionsEntity>> onTrainingSubmit(@Field("submissionId") int submissionId,
                                                            @Field("answer") String answer);

    //训练营 获取排行榜
    @GET("index.php?r=training-term/top10")
    Observable<BaseModel<RankBean>> onRankList(@Query("termId") String termId,
                                               @Query("total") String total,
                                               @Query("page") String page);

    //训练营 获取定金信息
    @GET("index.php?r=training-order/deposit-info")
    Deferred<BaseModel<DJBean>> getDepositInfo(@Query("courseId") String courseId);

    //训练营 报名返回信息
    @GET("index.php?r=training-term/enroll")
    Observable<BaseModel<XunLianYingBookResult>> trainingTermEnroll(@Query("termId") String termId);

    /**
     * Fetches UserInfoEntity with no arguments, so this interface never says which user is meant.
     * Any identity must reach the server outside these parameters. The route is user/info, which
     * differs from the user/user/... prefix used by getPurchased and deleteUserInfo. A change to
     * either prefix must therefore be made per method and not by search and replace.
     */
    @GET("index.php?r=user/info")
    Observable<BaseModel<UserInfoEntity>> getUserInfo();

    /**
     * Sends the cancel-account request as a GET with no parameters, so nothing in the call chooses
     * the account. The server applies it to whatever identity the request already carries. The
     * result type is BaseModel of Object, with no specific entity, so callers can check only the
     * BaseModel wrapper and should not expect account data back. With an RxJava call adapter, the
     * request is not sent until the returned Observable is subscribed. If it is subscribed again,
     * a fresh request goes out each time.
     */
    @GET("index.php?r=user/user/cancel-account")
    Observable<BaseModel<Object>> deleteUserInfo();

    //获取考试列表
    @GET("index.php?r=exam/exam/list")
    Observable<BaseModel<ExamListData>> requestExamListData(@Query("isFinish") int isFinish,
                                                            @Query("sort") int sort,
                                                            @Query("page") int page,
                                                            @Query("pageSize") int pageSize);


    //获取考试详情
    @GET("index.php?r=exam/exam/info")
    Observable<BaseModel<ExamDetailsEntity>> requestExamDetailsEntity(@Query("examId") int examId);

    //获取IM配置信息
    @GET("index.php?r=im/kefu/sig")
    Observable<BaseModel<ImConfigEntity>> requestImConfigEntity();

    //获取学生信息
    @GET("index.php?r=im/kefu/user-info")
    Observable<BaseModel<ImStudentInfoEntity>> requestImStudentInfo(
            @Query("imAccount") String imAccount,
            @Query("imGroupId") String imGroupId
    );

    //获取公告详情
    @GET("index.php?r=im/kefu/notice-info")
    Observable<BaseModel<NoticeDetailsEntity>> requestNoticeDetails
    (
            @Query("noticeId") String noticeId
    );

    //获取通知列表数据
    @GET("index.php?r=im/kefu/notice-list")
    Observable<BaseModel<NoticeListEntity>> requestNoticeList(
            @Query("noticeId") String noticeId,
            @Query("pageSize") int pageSize
    );

    //获取答疑列表数据
    @GET("index.php?r=forum/doubt/list")
    Observable<BaseModel<AnswerQuestionListEntity>> requestAnswerQuestionList(@Query("page") int page,
                                                                              @Query("limit") int limit
    );

    //获取答疑我的列表
    @GET("index.php?r=forum/doubt/mine")
    Observable<BaseModel<AnswerQuestionListEntity>> requestAnswerQuestionMyList(@Query("page") int page,
                                                                                @Query("limit") int limit
    );

    //答疑追加提问
    @FormUrlEncoded
    @POST("index.php?r=forum/doubt/submit-add")
    Observable<BaseModel<List<kotlin.Unit>>> additionalQuestions(@Field("doubtId") String id,
                                                          @Field("content") String content,
                                                          @Field("imgs") String imgs);

    //添加临时题目
    @FormUrlEncoded
    @POST("index.php?r=exam/tmp-question/add-question")
    Observable<BaseModel<AnswerAddNewQuestionEntity>> requestAnswerAddNewQuestionEntity
    (
            @Field("courseId") int courseId,
            @Field("questionSeq") long questionSeq,
            @Field("type") int type,
            @Field("rightAnswer") String rightAnswer,
            @Field("answersSeq") String answersSeq


    );

    //提交答题答案
    @FormUrlEncoded
    @POST("index.php?r=exam/tmp-question/answer")
    Observable<BaseModel<AnswerSubmitQuestionEntity>> submiAnswerAddNewQuestionEntity(
            @Field("questionId") Long questionId,
            @Field("answer") String answer
    );

    //获取答题统计
    @GET("index.php?r=exam/tmp-question/stat")
    Observable<BaseModel<AnswerQuestionResultEntity>> requestAnswerQuestionResultEntity
    (
            @Query("questionId") Long questionId
    );

    //获取默认消息
    @GET("index.php?r=im/kefu/default-msg")
    Observable<BaseModel<DefMsg>> getDefaultMsg(
            @Query("stuId") int stuId
    );

    //获取客服的账号信息
    @GET("index.php?r=im/kefu/sig")
    Observable<BaseModel<KefuEntity>> getKefu(
            @Query("stuId") int stuId
    );

    //获取学生通讯录列表
    @GET("index.php?r=im/kefu/student-list")
    Observable<BaseModel<AddressBookListEntity>> requestAddressBookList(
            @Query("lastId") String lastId,
            @Query("keyword") String keyword
    );

    //禁言某某人
    @GET("index.php?r=im/kefu/member-forbid")
    Observable<BaseModel<Object>> forbidGroupMember(
            @Query("imAccount") String imAccount,
            @Query("imGroupId") String imGroupId,
            @Query("status") int status
    );

    //踢出群聊
    @GET("index.php?r=im/kefu/member-delete")
    Observable<BaseModel<Object>> kickOutGroupMember(
            @Query("imAccount") String imAccount,
            @Query("imGroupId") String imGroupId
    );
    //更新备注

    @FormUrlEncoded
    @POST("index.php?r=im/kefu/user-remark")
    Observable<BaseModel<Object>> updateStudentRemark(
            @Field("uid") String uid,
            @Field("remark") String remark
    );

    //获取智能自动回复信息
    @FormUrlEncoded
    @POST("index.php?r=im/kefu/default-msg")
    Observable<BaseModel<AutoSendMessageResult>> requestSendMessage(
            @Field("imAccount") String imAccount
    );

    //获取发票历史记录
    @GET("index.php?r=invoice/invoice/list")
    Observable<BaseModel<InvoiceHistoryEntity>> requestInvoiceHistory(
            @Query("userId") String userId,
            @Query("sessionKey") String sessionKey
    );


}
