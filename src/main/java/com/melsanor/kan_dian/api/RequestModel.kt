/*
 * Wraps the app's backend requests in one model class. Each request method builds a call on the
 * RestApi service and passes it to the inherited deploy method, together with the caller's
 * lifecycle subject and result callbacks. No method keeps state between calls or changes the
 * response, and every method returns Unit, so results reach the caller only through the callbacks
 * passed in. The API object comes from initApi, which gets a RestApi implementation from
 * ServiceGenerator. Some methods choose between two endpoints on an isXly flag, some fill in fixed
 * arguments or read the logged-in user, and many pass an explicit true or false as a fourth
 * argument to deploy.
 */
package com.melsanor.kan_dian.api

import androidx.lifecycle.Lifecycle

import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.base.mvp.MvpBaseModel
import com.melsanor.comm_core.net.MVPModelCallbacks
import com.melsanor.comm_core.net.ServiceGenerator
import com.melsanor.entity.LoginUserInfo
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.entity.AddressBookListEntity
import com.melsanor.kan_dian.entity.AnswerAddNewQuestionEntity
import com.melsanor.kan_dian.entity.AnswerQuestionListEntity
import com.melsanor.kan_dian.entity.AnswerQuestionResultEntity
import com.melsanor.kan_dian.entity.AnswerSubmitQuestionEntity
import com.melsanor.kan_dian.entity.AppUpdata
import com.melsanor.kan_dian.entity.ApplyList
import com.melsanor.kan_dian.entity.AutoSendMessageResult
import com.melsanor.kan_dian.entity.CenterOrderEntity
import com.melsanor.kan_dian.entity.CouponEntity
import com.melsanor.kan_dian.entity.DefMsg
import com.melsanor.kan_dian.entity.ExamDetailsEntity
import com.melsanor.kan_dian.entity.ExamListData
import com.melsanor.kan_dian.entity.HistoryEntity
import com.melsanor.kan_dian.entity.HomeEntity
import com.melsanor.kan_dian.entity.ImConfigEntity
import com.melsanor.kan_dian.entity.ImStudentInfoEntity
import com.melsanor.kan_dian.entity.InvoiceHistoryEntity
import com.melsanor.kan_dian.entity.KefuEntity
import com.melsanor.kan_dian.entity.LikeErrorCursorListEntity
import com.melsanor.kan_dian.entity.LikeErrorQuestionAnswerCursorList
import com.melsanor.kan_dian.entity.MessageNum
import com.melsanor.kan_dian.entity.NoticeDetailsEntity
import com.melsanor.kan_dian.entity.NoticeListEntity
import com.melsanor.kan_dian.entity.NullEntity
import com.melsanor.kan_dian.entity.PaperListBean
import com.melsanor.kan_dian.entity.PaperListEntity
import com.melsanor.kan_dian.entity.PostComment
import com.melsanor.kan_dian.entity.PostContentEntity
import com.melsanor.kan_dian.entity.PostEntity
import com.melsanor.kan_dian.entity.PostList
import com.melsanor.kan_dian.entity.PostSubmit
import com.melsanor.kan_dian.entity.PurchasedEntity
import com.melsanor.kan_dian.entity.QShareEntity
import com.melsanor.kan_dian.entity.QuestionLEntetBean
import com.melsanor.kan_dian.entity.QuestionsEntity
import com.melsanor.kan_dian.entity.StudentSubjects
import com.melsanor.kan_dian.entity.SuccessEntity
import com.melsanor.kan_dian.entity.UpHeadEntity
import com.melsanor.kan_dian.entity.UploadFile
import com.melsanor.kan_dian.entity.UserInfoEntity
import com.melsanor.kan_dian.entity.XunLianYingBookResult
import com.melsanor.kan_dian.ui.home.bean.AgreementBean
import com.melsanor.kan_dian.ui.home.bean.BannerBean
import com.melsanor.kan_dian.ui.home.bean.CalendarClassBean
import com.melsanor.kan_dian.ui.home.bean.CommitOrderDetailsBean
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean
import com.melsanor.kan_dian.ui.home.bean.GoodsBean
import com.melsanor.kan_dian.ui.home.bean.MoreClassBean
import com.melsanor.kan_dian.ui.home.bean.OrderBackBean
import com.melsanor.kan_dian.ui.home.bean.PayBackBean
import com.melsanor.kan_dian.ui.home.bean.RankBean
import com.melsanor.kan_dian.ui.home.bean.SysMsgBean
import com.melsanor.kan_dian.ui.home.bean.TeacherInfoBean
import com.melsanor.kan_dian.ui.home.bean.XiLieKeClassBean
import com.melsanor.kan_dian.ui.home.bean.XunLianYingListBean

import io.reactivex.subjects.PublishSubject

import java.io.File

import kotlin.Unit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

//数据请求封装
class RequestModel : MvpBaseModel<RestApi>() {
    /**
     * Supplies the RestApi implementation for the base model by asking ServiceGenerator for the
     * RestApi interface, so every api.* call below goes through the service that this method
     * produces.
     */
    override fun initApi(): RestApi {
        return ServiceGenerator.getService(RestApi::class.java)
    }

    fun onLoginSms(
        tel: String, type: Int = 2, mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<String>
    ) {
        // Sends tel and type unchanged. Type defaults to 2, so a caller that names only tel and
        // the two lifecycle and callback arguments sends the value 2.
        deploy(api.onSms(tel, type), mPublishSubject, successCallbacks)
        ServiceGenerator.getService(RestApi::class.java)
    }

    fun onLogin(
        tel: String, authCode: String? = null, type: String = "sms", pwd: String? = null,
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<LoginUserInfo>
    ) {
        // The API takes type before authCode, while this method's parameters list authCode first.
        // Keep the reordering if either signature changes. Both authCode and pwd default to null
        // and type defaults to "sms", so a call that sets only tel sends two nulls with "sms".
        deploy(api.onLogin(tel, type, authCode, pwd), mPublishSubject, successCallbacks)
    }

    /**
     * 请求考试计划列表
     *
     * @param isFinish
     * @param sort
     * @param page
     * @param pageSize
     */
    fun requestExamListData(
        isFinish: Int,
        sort: Int,
        page: Int,
        pageSize: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<ExamListData>
    ) {
        // All four paging and filter values go to the endpoint unchanged. This method does no
        // range checks, so page and pageSize are accepted as the caller gives them.
        deploy(api.requestExamListData(isFinish, sort, page, pageSize), mPublishSubject, successCallbacks)
    }

    /**
     * 考试计划详情
     *
     * @param examId
     */
    fun requestExamDetailsEntity(
        examId: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<ExamDetailsEntity>
    ) {
        // The exam id is passed through as an Int, and the result comes back typed as
        // ExamDetailsEntity through the callbacks.
        deploy(api.requestExamDetailsEntity(examId), mPublishSubject, successCallbacks)
    }

    /**
     * 退出登录
     */
    fun onLogOut(mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<NullEntity>) {
        // This is one of the calls that pass false as deploy's fourth argument, unlike the
        // three-argument form most other methods use.
        deploy(api.onLogout(), mPublishSubject, successCallbacks, false)
    }

    /**
     * 答疑，添加问题-第二步回答后提交
     *
     * @param questionId
     * @param answer
     */
    fun submiAnswerAddNewQuestionEntity(
        questionId: Long, answer: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<AnswerSubmitQuestionEntity>
    ) {
        // questionId is a Long here. In other question methods it is an Int or a String, so
        // callers must convert the id to match each method.
        deploy(api.submiAnswerAddNewQuestionEntity(questionId, answer), mPublishSubject, successCallbacks)
    }

    /**
     * 1、提交问题
     *
     * @param courseId
     * @param questionSeq
     * @param type         2-音频，3-视频，4-图片
     * @param rightAnswer  type=4回传json数据字符串
     * @param answersSeq
     */
    fun requestAnswerAddNewQuestionEntity(
        courseId: Int, questionSeq: Long, type: Int, rightAnswer: String,
        answersSeq: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<AnswerAddNewQuestionEntity>
    ) {
        // The five values go to the endpoint in the same order they are declared. Per the doc
        // comment, rightAnswer carries a JSON string when type is 4, and this method does not
        // check it.
        deploy(
            api.requestAnswerAddNewQuestionEntity(courseId, questionSeq, type, rightAnswer, answersSeq), mPublishSubject,
            successCallbacks
        )
    }

    /**
     * 2、get问题结果/get结果列表
     *
     * @param questionId 问题id
     */
    fun requestAnswerQuestionResult(
        questionId: Long,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<AnswerQuestionResultEntity>
    ) {
        // This is the follow-up step after requestAnswerAddNewQuestionEntity. It is given the
        // question id that the caller got from that step and returns the result entity for it.
        deploy(api.requestAnswerQuestionResultEntity(questionId), mPublishSubject, successCallbacks)
    }

    /**
     * 检查是否有新版本更新
     */
    fun getAppVerson(mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<AppUpdata>) {
        // Takes no arguments. The callbacks receive an AppUpdata, and this method does not compare
        // any version values itself.
        deploy(api.getVersion(), mPublishSubject, successCallbacks)
    }

    /**
     * 获取精选课程优惠券列表
     */
    fun getCouponList(
        type: String, mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<CouponEntity>
    ) {
        // The coupon type is sent as a String exactly as given.
        deploy(api.onCouponList(type), mPublishSubject, successCallbacks)
    }

    /**
     * 获取试卷列表
     *
     * @param trimId 教材id
     */
    fun getPaperList(
        isXly: Boolean = false, trimId: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<PaperListEntity>
    ) {
        // isXly chooses the endpoint. For example, getPaperList(isXly = true, trimId = 5, ...)
        // calls getPrainingPaperList(5), and leaving isXly out calls onPaperList(5). Because isXly
        // comes first and has a default, Kotlin callers that rely on the default must pass trimId
        // and the rest by name.
        deploy(if (isXly) api.getPrainingPaperList(trimId) else api.onPaperList(trimId), mPublishSubject, successCallbacks)
    }

    /**
     * 用户修改登录密码
     *
     * @param oldPwd 原密码
     * @param newPwd 新密码
     */
    fun uploadLoginPassword(
        oldPwd: String,
        newPwd: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<Any>
    ) {
        // Both the old and new password are forwarded as plain strings. This method does not
        // validate or compare them, so any checks belong to the caller or the server.
        deploy(api.uploadLoginPassword(oldPwd, newPwd), mPublishSubject, successCallbacks)
    }

    /**
     * 用户重置登录密码
     *
     * @param tel 电话号码
     */
    fun resetLoginPassword(tel: String, authCode: String, pwd: String,
                           mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<Any>) {
        // Unlike uploadLoginPassword, this takes the phone number and an auth code in place of the
        // old password, and sends them in the order tel, authCode, pwd.
        deploy(api.resetLoginPassword(tel, authCode, pwd), mPublishSubject, successCallbacks)
    }

    /**
     * 试卷详情
     *
     * @param courseId 教材id
     * @param paperId  试卷id
     */
    fun getPaperEnter(
        isXly: Boolean = false, courseId: Int, paperId: Int, stuId: String, isNew: Int = 0,
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<QuestionsEntity>
    ) {
        // The training branch uses courseId, paperId and isNew but drops stuId. The regular branch
        // also sends stuId. isNew defaults to 0 in both branches.
        deploy(
            if (isXly) api.onTrainingPaperEnter(courseId, paperId, isNew) else api.onPaperEnter(courseId, paperId, stuId, isNew),
            mPublishSubject, successCallbacks
        )
    }

    /**
     * 提交试卷详情
     *
     * @param submissionId 試卷id
     * @param answer       试卷答案
     */
    fun getPaperSubmit(
        stuId: String, isXly: Boolean = false, submissionId: Int, answer: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<QuestionsEntity>
    ) {
        // Here stuId comes first in the parameter list but last in the onSubmit call, and the
        // training branch leaves it out. Both branches return QuestionsEntity to the same callback
        // type.
        deploy(
            if (isXly) api.onTrainingSubmit(submissionId, answer) else api.onSubmit(submissionId, answer, stuId),
            mPublishSubject, successCallbacks
        )
    }

    /**
     * 分享试卷
     *
     * @param submissionId 試卷id
     * @param stuId        學生id
     */
    fun getPaperShare(
        isXly: Boolean = false, submissionId: Int, stuId: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<QShareEntity>
    ) {
        // As with submitting, only the non-training endpoint receives stuId. For example, isXly =
        // true with submissionId 8 calls onTrainingPaperShare(8).
        deploy(
            if (isXly) api.onTrainingPaperShare(submissionId) else api.onPaperShare(submissionId, stuId),
            mPublishSubject, successCallbacks
        )
    }

    /**
     * 首页精选课程和系列课程
     */

    fun onHomeMoreClass(
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<MoreClassBean>
    ) {
        // Uses the three-argument deploy form. onHomeMoreClassScheduleWithFixedDelay calls the
        // same endpoint and differs only in the trailing false.
        deploy(api.onHomeMoreClass(), mPublishSubject, successCallbacks)

    }

    /**
     * 统一消息小红点
     */
    fun getMessage(
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<MessageNum>
    ) {

        // Fetches the unread-message counts as a MessageNum. messageClear is the matching call
        // that clears them.
        deploy(api.getMessage(), mPublishSubject, successCallbacks)

    }

    /**
     * 用来循环访问首页的接口，不弹刷新dialog  精选课程和系列课程
     */

    fun onHomeMoreClassScheduleWithFixedDelay(
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<MoreClassBean>
    ) {
        // Same request as onHomeMoreClass. The only difference is the false passed as deploy's
        // fourth argument, so any change to the home request should be made in both methods.
        deploy(api.onHomeMoreClass(), mPublishSubject, successCallbacks, false)

    }

    /**
     * 日历
     */
    fun onCalendarClass(
        st: String, et: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<CalendarClassBean>
    ) {
        // The third argument to onCalendarClass is fixed at 2 here, so callers can set only the st
        // and et strings.
        deploy(api.onCalendarClass(st, et, 2), mPublishSubject, successCallbacks)

    }

    /**
     * 系列课
     */
    fun onXiLiKeClass(
        stuId: String, subjectId: String?, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<XiLieKeClassBean>
    ) {
        // subjectId is nullable and is passed on as it is, so a caller may send null for it.
        deploy(api.onXiLiKeClass(stuId, subjectId), mPublishSubject, successCallbacks)
    }

    /**
     * 训练营
     */
    fun onXunLianYingClass(
        termId: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<XunLianYingListBean>
    ) {
        // Sends only the term id. The callbacks receive the list as an XunLianYingListBean.
        deploy(api.onXunLianYingClass(termId), mPublishSubject, successCallbacks)

    }

    /**
     * 榜单
     */
    fun onRankList(
        s: String, t: String, page: Int, mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<RankBean>
    ) {
        // The page number is converted to its decimal string, for example 3 becomes "3". The
        // lifecycle subject is nullable in this method, so deploy's parameter accepts null as
        // well.
        deploy(api.onRankList(s, t, page.toString()), mPublishSubject, successCallbacks)

    }

    /**
     * 课程详情，进入课程
     */
    fun onEnterCourse(
        courseId: String, stuId: String, mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<CourseEnterBean>
    ) {
        // Both ids are Strings and go to the endpoint in declaration order. The lifecycle subject
        // may be null here.
        deploy(api.onEnterCourse(courseId, stuId), mPublishSubject, successCallbacks)

    }

    /**
     * 训练营，进入课程
     */
    fun onTrainingEnterCourse(
        courseId: String, mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<CourseEnterBean>
    ) {
        // The training version of onEnterCourse. It sends only courseId, with no student id, and
        // returns the same CourseEnterBean type.
        deploy(api.onTrainingEnterCourse(courseId), mPublishSubject, successCallbacks)

    }
    /**
     * 训练营，订单详情
     */
    fun onTrainingGoodsDeatils(
        campId: String,termId:String, mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<GoodsBean>
    ) {
        // Sends campId then termId, in the same order as the parameters.
        deploy(api.onTrainingGoodsDeatils(campId,termId), mPublishSubject, successCallbacks)

    }

    //播放器
    fun onUpLoadLog(
        shuidiId: Int, courseId: String, currentTime: String, isLive: String, type: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<Any>, leaveRoom: Int = 0, stuId: String
    ) {
        // The upload is sent with false as deploy's fourth argument. leaveRoom defaults to 0 and
        // sits between the callbacks and stuId, so callers that skip it must pass stuId by name.
        // In the API call, leaveRoom is moved ahead of stuId.
        deploy(
            api.onUpLoadLog(shuidiId, courseId, currentTime, isLive, type, leaveRoom, stuId), mPublishSubject, successCallbacks,
            false
        )
    }

    /**
     * 清除消息小红点
     */
    fun messageClear(
        mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<Any>
    ) {
        // Clears the unread counts that getMessage reads. The subject may be null.
        deploy(api.messageClear(), mPublishSubject, successCallbacks)

    }

    /**
     * 课程详情页面，系统消息列表
     */
    fun getMessageList(
        page: Int, mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<SysMsgBean>
    ) {
        // As in onRankList, the Int page is converted to a String before it is sent.
        deploy(api.getMessageList(page.toString()), mPublishSubject, successCallbacks)

    }

    /**
     * 获取老师信息
     */
    fun getTeacherInfo(
        termId: String, mPublishSubject: PublishSubject<Lifecycle.Event>?, successCallbacks: SuccessCallbacks<TeacherInfoBean>
    ) {
        // Looks up the teacher by the term id alone, and the result comes back as a
        // TeacherInfoBean.
        deploy(api.getTeacherInfo(termId), mPublishSubject, successCallbacks)

    }

    /**
     * 图片上传
     */
    fun updataUserhead(
        file: File, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<UpHeadEntity>
    ) {
        // The body is declared as image/png no matter what the file actually contains. OkHttp
        // reads the file's bytes from disk only when the request body is written.
        val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
        // The multipart field is named "file", and the file's absolute path is used as the part's
        // filename.
        val body = MultipartBody.Part.createFormData("file", file.absolutePath, requestFile)
        // Sends the part to the head-image endpoint. upLoadFile builds the part the same way but
        // sends it to a different endpoint.
        deploy(api.upload_headFiles(body), mPublishSubject, successCallbacks)
    }

    /**
     * 更新用户头像跟昵称
     */
    fun updataUserInfo(
        name: String, avatar: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<String>
    ) {
        // Sends the nickname and the avatar as Strings. The avatar is not a File here, so this
        // method uploads no image data itself.
        deploy(api.onUserModify(name, avatar), mPublishSubject, successCallbacks)
    }

    /**
     * 系列课生成订单
     */
    fun commitXLKOrder(
        seriesId: String, provinceId: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<PayBackBean>
    ) {
        // Sends the series id and province id. The callbacks receive a PayBackBean.
        deploy(api.commitXLKOrder(seriesId, provinceId), mPublishSubject, successCallbacks)
    }

    /**
     *  开机页广告
     */
    fun getBannerList(
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<BannerBean>
    ) {
        // Takes no parameters. The result arrives as a BannerBean.
        deploy(api.getBannerList(), mPublishSubject, successCallbacks)
    }

    //*********************************************我的订单页面*****************************************************
    /**
     * 我的订单列表
     */
    fun getCenterOrder(
        page: Int, status: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<CenterOrderEntity>
    ) {
        // page and status are Ints passed to getCenterOrde unchanged.
        deploy(api.getCenterOrde(page, status), mPublishSubject, successCallbacks)
    }

    /**
     * 高考【申请资料】页面，商品详情
     */
    fun onApplyGoodsDeatils(
        universityId: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<GoodsBean>
    ) {
        // Takes only the university id. The result comes back as the same GoodsBean type that
        // onTrainingGoodsDeatils uses.
        deploy(api.onApplyGoodsDeatils(universityId), mPublishSubject, successCallbacks)
    }


    /**
     * 高考【申请资料】-下单页面，商品详情
     */
    fun onCommitGoodsDeatils(
        universityId: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<CommitOrderDetailsBean>
    ) {
        // Same id as onApplyGoodsDeatils, but a different endpoint and a different result type,
        // CommitOrderDetailsBean.
        deploy(api.onCommitGoodsDeatils(universityId), mPublishSubject, successCallbacks)
    }

    /**
     * 高考【申请资料】-下单页面，协议接口
     */
    fun onAgreement(

        goodsId: String, province: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<AgreementBean>
    ) {
        // Sends goodsId and province in that order and returns an AgreementBean.
        deploy(api.onAgreement(goodsId, province), mPublishSubject, successCallbacks)
    }

    /**
     * 高考【申请资料】-下单页面，提交后生成订单
     */
    fun onOrderSubmit(
        regionId: String, orderId: String, universityId: String, couponNumber: String, couponAmount: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<OrderBackBean>
    ) {
        // The five strings go to the endpoint in declaration order. This method does no coupon
        // arithmetic, so couponAmount is sent exactly as the caller formatted it.
        deploy(
            api.onOrderSubmit(
                regionId,
                orderId,
                universityId,
                couponNumber,
                couponAmount
            ), mPublishSubject, successCallbacks
        )
    }

    //************************************刷题页面*********************************************************

    /**
     * 训练营那边完成做题的列表
     */
    fun getHistory(
        page: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<HistoryEntity>
    ) {
        // Sends only the page number. There is no separate size argument.
        deploy(api.getHistory(page), mPublishSubject, successCallbacks)
    }

    /**
     * 获取学员科目列表
     */
    fun getTKSubjects(
        mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: MVPModelCallbacks<StudentSubjects>
    ) {
        // This method and the next one take MVPModelCallbacks rather than SuccessCallbacks, so
        // their callers must supply that callback type.
        deploy(api.getTKSubjects(), mPublishSubject, mMVPModelCallbacks)
    }

    /**
     * 问答系统，科目列表
     */
    fun getAskQuestionsSubjects(
        mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: MVPModelCallbacks<StudentSubjects>
    ) {
        // Calls a different endpoint from getTKSubjects but returns the same StudentSubjects type.
        deploy(api.getAskQuestionsSubjects(), mPublishSubject, mMVPModelCallbacks)
    }

    /**
     * 获取试卷列表
     */
    fun getTKPaperList(
        treeId: Int, provinceId: Int, type: Int, page: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<PaperListBean>
    ) {
        // A fixed 10 is added as the last argument after page, so callers cannot change it. For
        // example, page 2 sends (treeId, provinceId, type, 2, 10).
        deploy(api.getPaperList(treeId, provinceId, type, page, 10), mPublishSubject, mMVPModelCallbacks)
    }

    /**
     * 试卷详情
     */
    fun getEnter(
        type: Int,
        treeId: Int,
        chapterId: Int,
        paperId: Int,
        isNew: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<QuestionLEntetBean>
    ) {
        // The five Ints go to getTKPaperEnter in declaration order. The result type is
        // QuestionLEntetBean.
        deploy(api.getTKPaperEnter(type, treeId, chapterId, paperId, isNew), mPublishSubject, mMVPModelCallbacks)
    }

    /**
     * 试卷提交
     */
    fun getTKPaperAnswer(
        type: Int,
        submissionId: Int,
        questionId: Int,
        answer: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<String>
    ) {
        // Answers one question at a time, using questionId within a submission. It passes false as
        // deploy's fourth argument.
        deploy(api.getTKPaperAnswer(type, submissionId, questionId, answer), mPublishSubject, mMVPModelCallbacks, false)

    }

    /**
     * 刷题页面，点击联系客服，获取客服信息
     */
    fun getKefu(
        stuId: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<KefuEntity>
    ) {
        // stuId is an Int here, while several other methods take the student id as a String.
        deploy(api.getKefu(stuId), mPublishSubject, mMVPModelCallbacks)
    }

    //*********************************************首页小程序*********************************************
    /**
     * 获取已购买商品列表
     */
    fun getPurchased(
        mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<List<PurchasedEntity>>
    ) {
        // The callbacks are typed on a List of PurchasedEntity, not on a wrapper entity.
        deploy(api.getPurchased(), mPublishSubject, mMVPModelCallbacks)
    }

    /**
     * 小程序首页
     */
    fun getAppHome(
        stuId: String, mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<HomeEntity>
    ) {
        // The student id is sent as a String. The result type is HomeEntity.
        deploy(api.getAppHome(stuId), mPublishSubject, mMVPModelCallbacks)
    }

    /**
     * 获取默认上课信息
     */
    fun getDefaultMsg(
        stuId: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<DefMsg>
    ) {
        // stuId is an Int here, as in getKefu.
        deploy(api.getDefaultMsg(stuId), mPublishSubject, mMVPModelCallbacks)
    }


    /**
     *********************************************训练营*********************************************
     */

    /**
     * 获取训练营列表
     */
    fun getPostList(
        mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<PostList>
    ) {
        // Takes no parameters. The result type is PostList.
        deploy(api.getPostList(), mPublishSubject, mMVPModelCallbacks)
    }

    /***
     *训练营，app报名接口
     */

    fun trainingTermEnroll(
        termId: String?, mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<XunLianYingBookResult>
    ) {
        // termId is nullable and is passed on without a null check.
        deploy(api.trainingTermEnroll(termId), mPublishSubject, mMVPModelCallbacks)
    }

    /**
     *获取最近再学的帖子列表(不传albumMainId)&& 根据栏目id获取问答（传albumMainId）
     */
    fun getPosts(
        isUserPost: Boolean = false, lastId: Int, albumMainId: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>, mMVPModelCallbacks: SuccessCallbacks<PostEntity>
    ) {
        deploy(
            if (isUserPost) api.getUserPosts(lastId, albumMainId) else api.getPosts(lastId, albumMainId.let {
                // An albumMainId of 0 becomes an empty string, and any other value becomes its
                // decimal text. For example, 0 sends "" and 12 sends "12". The user-post branch
                // sends the Int unchanged, and isXly-style named arguments are needed because
                // isUserPost comes first.
                if (it == 0) "" else "$it"
            }), mPublishSubject, mMVPModelCallbacks, false
        )
    }

    /**
     * 帖子图片上传
     */
    fun upLoadFile(
        file: File, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<UploadFile>
    ) {
        val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
        val body = MultipartBody.Part.createFormData("file", file.absolutePath, requestFile)
        // Builds the same image/png multipart part as updataUserhead, but sends it to uploadFiles
        // and passes false as deploy's fourth argument.
        deploy(api.uploadFiles(body), mPublishSubject, successCallbacks
            , false)
    }

    /**
     * 发帖子
     */
    fun postSubmit(
        content: String, file: String, albumMainId: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<PostSubmit>
    ) {
        // file is a String, not a File, so this call sends only form values. content, file and
        // albumMainId are sent in that order.
        deploy(api.postSubmit(content, file, albumMainId), mPublishSubject, successCallbacks, false)
    }

    /**
     * 获取帖子详情
     */

    fun postContent(
        id: Int, lastId: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<PostContentEntity>
    ) {
        // Fetches a post by id, with lastId passed alongside it.
        deploy(api.getPostInfo(id, lastId), mPublishSubject, successCallbacks)
    }

    /**
     *发帖子回复
     */
    fun postReply(
        content: String, type: Int, id: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<PostContentEntity.SlaveBean>
    ) {
        // The callbacks are typed on the nested PostContentEntity.SlaveBean, not on a top-level
        // entity.
        deploy(api.postReply(content, type, id), mPublishSubject, successCallbacks, false)
    }

    /**
     * 获取二级回复
     */
    fun getPostChildReplies(
        id: Int, lastId: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<PostComment>
    ) {
        // A fixed 10 is appended after id and lastId, and the call passes false to deploy.
        deploy(api.getPostChildReplies(id, lastId, 10), mPublishSubject, successCallbacks
            ,false)
    }

    /**
     * 删帖，删回复，点赞，取消点赞
     */
    fun postOperate(

        id: Int, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<SuccessEntity>,
        operation: Int = 0, forMain: Int = 0, forReply: Int = 0, stat: Int = 1

    ) {
        // operation, forMain and forReply default to 0, and stat defaults to 1. They come after
        // the callbacks, so callers name the ones they change. All four are sent in that order
        // after id.
        deploy(
            api.postOperate(id,
                operation, forMain, forReply, stat
            ), mPublishSubject, successCallbacks, false
        )
    }

    /**
     * 举报
     */
    fun postReport(
        reportedId: Int,
        content: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<SuccessEntity>
    ) {
        // Sends the reported id and the report text, and passes false as deploy's fourth argument.
        deploy(api.postReport(reportedId, content), mPublishSubject, successCallbacks, false)
    }

    /**
     * 统计学生在线
     */
    fun userDevice(mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<String>) {
        // Takes no arguments, and the reply is delivered as a String.
        deploy(api.userDevice(), mPublishSubject, successCallbacks, false)
    }

    /**
     * 申请资料列表
     */
    fun getApplyList(mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<ApplyList>) {
        // Takes no arguments and passes false to deploy.
        deploy(api.getApplyList(), mPublishSubject, successCallbacks, false)
    }

    /**
     * 申请发票
     */
    fun invoiceCreate(
        type: Int, company: String, taxNo: String, email: String, company_address_tel: String, company_bank: String,
        mark: String, mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<SuccessEntity>
    ) {
        // The seven invoice fields go to the endpoint in declaration order. This method does not
        // check empty strings or validate the email.
        deploy(
            api.invoiceCreate(
                type,
                company,
                taxNo,
                email,
                company_address_tel,
                company_bank,
                mark
            ), mPublishSubject, successCallbacks
        )
    }

    /***
     * 问答获取用户信息，包括头像和昵称
     */
    fun  getUserInfo(mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<UserInfoEntity>){
        // Takes no parameters. It uses the trailing false form.
        deploy(api.getUserInfo(),mPublishSubject,successCallbacks,false)
    }


    /***
     * 质疑答疑注销账号
     */
    fun  deleteUserInfo(mPublishSubject: PublishSubject<Lifecycle.Event>, successCallbacks: SuccessCallbacks<Any>){
        // Takes no parameters. It uses the trailing false form, and the callbacks are typed on
        // Any.
        deploy(api.deleteUserInfo(),mPublishSubject,successCallbacks,false)
    }

    /**
     * 获取赞错题题单格式列表
     * @param type 1-赞错题、2-科目列表、3-章节列表
     */
    fun requestLikeErrorCursorList(
        type: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<LikeErrorCursorListEntity>
    ) {
        // Passes true explicitly as deploy's fourth argument, rather than leaving it out.
        deploy(
            api.requestLikeErrorCursorList(type),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    /**
     * 试题添加或取消关注
     *
     *  @param questionMainId 试题关联ID，type=2，获取课程ID;type=3，获取章节ID;type=24，错题ID;type=25，赞题ID
     */
    fun addOrMoveLikeIntoList(
        isFavorite: Int,
        questionMainId: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<Any>
    ) {
        // Only the two Ints are sent. The doc comment above lists which questionMainId applies for
        // each type.
        deploy(
            api.addOrMoveLikeIntoList(isFavorite, questionMainId),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    /**
     * 条件：获取赞错题（type=3,courseId；type=4,treeId）的题面和答案详情列表
     *
     *  @param type            1-赞错题、2-科目列表、3-章节列表
     *  @param treeId treeId

     */
    fun requestLikeErrorQuestionAnswerCursorList(
        type: Int,
        treeId: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<LikeErrorQuestionAnswerCursorList>
    ) {
        // treeId is a String here, while the other paper methods take it as an Int.
        deploy(
            api.requestLikeErrorQuestionAnswerCursorList(type, treeId),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    /**
     * 获取学生 im 配置信息
     */
    fun requestImConfig(
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<ImConfigEntity>
    ) {
        // Uses the three-argument deploy form with no parameters of its own.
        deploy(
            api.requestImConfigEntity(),
            mPublishSubject,
            mMVPModelCallbacks
        )
    }

    /**
     * 通讯录列表
     */
    fun requestAddressBookList(
        lastId: String?,
        keyword: String?,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<AddressBookListEntity>
    ) {
        // Both lastId and keyword are nullable and are sent without checks. The call passes false
        // to deploy.
        deploy(
            api.requestAddressBookList(lastId, keyword),
            mPublishSubject,
            mMVPModelCallbacks,
            false
        )
    }

    /**
     * 云班课通知列表
     */
    fun requestNoticeList(
        noticeId: String?,
        pageSize: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<NoticeListEntity>
    ) {
        // noticeId may be null, and pageSize is taken from the caller rather than fixed.
        deploy(
            api.requestNoticeList(noticeId, pageSize),
            mPublishSubject,
            mMVPModelCallbacks,
            false
        )
    }

    /**
     * 学生快捷消息
     */
    fun requestSendMessage(
        imAccount: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<AutoSendMessageResult>
    ) {
        // The IM account is required, not nullable, here. The call passes false to deploy.
        deploy(
            api.requestSendMessage(imAccount),
            mPublishSubject,
            mMVPModelCallbacks,
            false
        )
    }

    /**
     * 群成员信息
     */
    fun requestImStudentInfo(
        imAccount: String?,
        imGroupId: String?,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<ImStudentInfoEntity>
    ) {
        // Both the IM account and the group id may be null. The call passes true explicitly.
        deploy(
            api.requestImStudentInfo(imAccount, imGroupId),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    /**
     * 通知详情
     */
    fun requestNoticeDetails(
        noticeId: String,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<NoticeDetailsEntity>
    ) {
        // Sends only the notice id. The call passes true explicitly.
        deploy(
            api.requestNoticeDetails(noticeId),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    /**
     * 禁言/解禁
     */
    fun forbidGroupMember(
        imAccount: String?,
        imGroupId: String?,
        status: Int,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<Any>
    ) {
        // status is an Int sent after the account and group ids. This method does not check its
        // range.
        deploy(
            api.forbidGroupMember(imAccount, imGroupId, status),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    /**
     * 群成员信息
     */
    fun kickOutGroupMember(
        imAccount: String?,
        imGroupId: String?,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<Any>
    ) {
        // Despite the doc comment, this calls kickOutGroupMember with the account and group ids.
        // The callbacks are typed on Any.
        deploy(
            api.kickOutGroupMember(imAccount, imGroupId),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    /**
     * 更新学生备注
     */
    fun updateStudentRemark(
        uid: String?,
        remark: String?,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<Any>
    ) {
        // Both uid and remark are nullable, and they are passed in that order.
        deploy(
            api.updateStudentRemark(uid, remark),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }
    /**
     * 发票申请列表
     */
    fun requestInvoiceHistory(
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<InvoiceHistoryEntity>
    ) {
        // Unlike the other methods, this one reads the logged-in user itself. getUserInfo is
        // called twice when the request is built, and the results are the userId converted to a
        // String and the sessionKey.
        deploy(
            api.requestInvoiceHistory(
                LoginUserInfoHelper.getUserInfo().userId.toString(),
                LoginUserInfoHelper.getUserInfo().sessionKey
            ),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }


    /**
     * 所有问编号
     */
    fun requestAnswerQuestionList(
        page:Int = 1,
        limit:Int = 10,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<AnswerQuestionListEntity>
    ) {
        // page defaults to 1 and limit to 10, and both come before the subject. So positional
        // callers can omit them only if they pass the later arguments by name.
        deploy(
            api.requestAnswerQuestionList(page,limit),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }



    /**
     * 我的提问编号
     */
    fun requestAnswerQuestionMyList(
        page:Int = 1,
        limit:Int = 10,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        mMVPModelCallbacks: SuccessCallbacks<AnswerQuestionListEntity>
    ) {
        // Takes the same paging defaults as requestAnswerQuestionList but calls
        // requestAnswerQuestionMyList.
        deploy(
            api.requestAnswerQuestionMyList(page,limit),
            mPublishSubject,
            mMVPModelCallbacks,
            true
        )
    }

    //提问
    fun submitAskQuestion(
        subjectId: Int,
        teacherName:String,
        title:String,
        content:String,
        images:String?,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<List<Unit>>
    ) {
        // images is nullable and is sent as it is. The callbacks are typed on a List of Unit, and
        // the call passes false to deploy.
        deploy(
            api.submitAskQuestion(subjectId,teacherName,title,content,images),
            mPublishSubject,
            successCallbacks
            , false
        )
    }


    //追问
    fun additionalQuestions(
        questionId: String,
        content:String,
        images:String?,
        mPublishSubject: PublishSubject<Lifecycle.Event>,
        successCallbacks: SuccessCallbacks<List<Unit>>
    ) {
        // The follow-up takes questionId as a String. It uses the same List of Unit callback type
        // and the same trailing false as submitAskQuestion.
        deploy(
            api.additionalQuestions(questionId,content,images),
            mPublishSubject,
            successCallbacks
            , false
        )
    }

}
