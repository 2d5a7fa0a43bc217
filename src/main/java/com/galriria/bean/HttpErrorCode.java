/*
 * Int result codes for server replies, followed by a separate run of feature-support numbers. The
 * small decimal codes (0 to 38, with gaps) cover login, calls, verification codes and per-day
 * limits. In the hex codes the leading hex digit groups related results: 0x1 VoIP and
 * registration, 0x2 client support and authentication, 0x3 calling numbers and balances, 0x4
 * recharge and cards, 0x5 billing and push tasks, 0x6 service operations, 0x7 upgrade uploads.
 * VOIPSERVER_AUTH_FAIL is written in hex but its value is 6, so it sits among the decimal codes.
 */
package com.galriria.bean;

/**
 * Codes are listed by topic rather than in numeric order, so check the whole class for a free
 * value before adding one; at present every result code value is distinct. All hex values stay
 * below Integer.MAX_VALUE, so none turns negative; for example 0x40000002 is 1073741826. The
 * feature numbers 1 to 9 at the end reuse values that also serve as result codes
 * (SUPPORT_RECEIVED_SMS and UNKOWN_ERROR are both 2). A number therefore only has meaning together
 * with the field it was read from.
 */
public class HttpErrorCode {
	/** 登陆成功 */
	public static final int SUCCESS = 0;
	/** 未知错误 */
	public static final int UNKOWN_ERROR = 2;
	/** 呼叫失败 */
	public static final int CALL_FAILED = 3;
	/** 电话号码不对 */
	public static final int PHONE_NUMBER_NOT_CORRECT = 4;
	/** 服务器忙 */
	public static final int SERVER_BUSY = 5;
	/** 密码错误 */
	public static final int PASSWORD_INVALID = 7;
	/** 短期内小号操作过于频繁 */
	public static final int FREQUENT_OPERATION = 8;
	/** 小号或密码不可用 */
	public static final int NOT_USABLE_DATA = 9;
	/** 账户余额不足 */
	public static final int INTEGRAL_NOT_ENOUGH = 34;
	/** 无此资费套餐 */
	public static final int PACKAGE_NOT_FOUND = 32;
	/** 账户未订购该套餐 */
	public static final int PACKAGE_NOT_ORDER = 33;
	/** 账户被禁用 */
	public static final int ACCOUNT_DISABLED = 22;
	/** 账户请求过于频繁，24小时内仅允许一次请求 */
	public static final int ACCOUNT_FREQUENTLY = 36;
	/** 主叫24小时内密码验证失败不允许登录请求次数超过5次 */
	public static final int CALLER_FREQUENTLY = 37;
	/** 被叫24小时内密码验证失败不允许登录请求次数超过5次 */
	public static final int CALLEE_FREQUENTLY = 38;
	/** 网络信号不好, 密码登录不到服务器 */
	public static final int NETWORK_EXCEPTION = 35;
	/** IP地址被禁用 */
	public static final int IP_ADDRESS_DISABLED = 21;
	/** 不能给自己开启 */
	public static final int NOTSET_ROAMING_ONESELF = 24;
	/** 一次操作内不给重复发送校验码 */
	public static final int VERIFY_DUPLICATE = 23;
	/** 设置漫游时号码为非本机号码时发送密码 */
	public static final int VERIFY_UNDUPLICATE = 25;
	/** 校验码已经过期*/
	public static final int VERIFY_CODE_TIMEOUT = 19;
	/** 小号当天（24小时内）操作的总次数不能超过20 */	
	public static final int TODAY_OPERATION_LIMIT = 18;
	/** 参数验证错误 */
	public static final int PARAMS_UNLAWFUL = 17;
	/** 命令提交失败 */
	public static final int CMD_SUBMIT_FAILED = 16;
	/** 每天校验码验证次数限制为5 */
	public static final int VERIFY_CODE_MISMATCH = 20;
	/** 提交充值失败 */
	public static final int FAILURE_SUBMIT_RECHARGE = 0x60000001;
	/** 没有充值的渠道信息 */
	public static final int NO_RECHARGE_CHANNEL = 0x40000004;
	/** 预付卡不存在 */
	public static final int PREPAIDCARD_NONVALID = 0x40000001;
	/** 预付卡密码错误 */
	public static final int PREPAIDCARD_PASS_FAIL = 0x40000002;
	/** 预付卡金额和提交充值的金额不一致 */
	public static final int PREPAIDCARD_AMOUT_FAIL = 0x40000003;
	/** 投放业务账户失败 */
	public static final int BALANCE_INQUIRIES_FAILED = 0x60000005;
	/** 自动更新业务失败 */
	public static final int AUTOMATIC_UPDATE_FAILED = 0x60000002;
	/** 做回拨失败 */
	public static final int MAKE_CALLBACK_FAILED = 0x60000004;
	/** 获取手机号码失败 */
	public static final int GET_MOBILENUMBER_FAILED = 0x60000006;
	/** 发送短信失败 */
	public static final int SEND_MESSAGES_FAILED = 0x60000008;
	/** 接收短信失败 */
	public static final int RECEIVE_MESSAGES_FAILURED = 0x60000007;
	/** 修改密码失败 */
	public static final int UPDATED_PASSWORD_FAILED = 0x60000009;
	/** 卸载应用程序失败 */
	public static final int UNINSTALL_PROGRAM_FAILED = 0x60000013;
	/** PUSH安装助手异常 */
	public static final int PUSH_INSTALLER_EXCEPTION = 0x60000012;
	/** Activesession接口异常 */
	public static final int ACTIVESESSION_INTERFACE_EXCEPTION = 0x60000011;
	/** 实名制限制，不允许转账 */
	public static final int DISABLE_ACCOUNT_TRANS = 0x60000017;
	/** 短信超级密码已被设置过（修改解锁密码） */
	public static final int SIGN_DUPLICATE = 0x60000018;
	/** 账户短期内禁止转账（防钓鱼） */
	public static final int ACCOUNT_TRANSFER_FAILED = 0x60000014;
	/** 该用户不允许从师傅账户向徒弟账户转帐（防 钓鱼） */
	public static final int SENT_MSGTO_MOBILE = 0x60000016;
	/** 该用户不允许修改解锁密码（防钓鱼） */
	public static final int GET_PASSWORD_FAILED = 0x60000015;
	/** 调用签名验证接口失败 */
	public static final int SIGNATURE_VERIFY_FAIL = 0x60000019;
	/** 调用预留金账户提现接口失败 */
	public static final int ACCOUNT_BALANCE_NOT_ENOUGH = 0x30000004;
	/** 计费签名验证失败 */
	public static final int ACCOUNTING_FAILURES = 0x60000003;
	/** 不存在该用户充值面值 */
	public static final int CHARGE_NOT_FOUND = 0x40000013;
	/** 给定金额超过余额 */
	public static final int GIVEN_BALANCE_NOT_ENOUGH = 0x30000006;
	/** 扣除账户余额失败 */
	public static final int DEC_ACCOUNT_MONEY_FAILED = 0x40000006;
	/** 账目一致性校验失败 */
	public static final int OP_ACCOUNT_CONGRUENT = 0x40000007;
	/** 新增用户充值失败 */
	public static final int ADD_ACCOUNT_MONEY_FAILED = 0x40000005;
	/** 体验卡数量限制 */
	public static final int EXPERIENCE_CARD_LIMIT = 0x40000011;
	/** 体验用户限制 */
	public static final int EXPERIENCE_USER_LIMIT = 0x40000010;
	/** 体验卡已经使用 */
	public static final int EXPERIENCE_CARD_USED = 0x40000009;
	/** 体验卡已过期 */
	public static final int EXPERIENCE_CARD_EXPIRY = 0x40000012;
	/** 没有充值规则 */
	public static final int NO_RECHARGE_RULE = 0x40000014;
	/** 版本号小于当前库的版本号 */
	public static final int CLIENT_VERSION_TOOLOW = 0x20000011;
	/** 客户端版本号错误 */
	public static final int CLIENT_VERSION_ERROR = 0x20000010;
	/** 固化文件黑名单详情表中无记录 */
	public static final int NO_ChARGES_BLACKLIST = 0x50000001;
	/** 无按时间计费任务 */
	public static final int NO_BILLING_TASKS = 0x50000002;
	/** 无该计费程序名称的程序 */
	public static final int NO_BILLING_PROGRAM = 0x50000003;
	/** 计费程序应用渠道无记录 */
	public static final int NO_BILLING_CHANNEL = 0x50000004;
	/** 计费程序应用时间格式错误 */
	public static final int TIME_FORMAT_ERROR = 0x50000005;
	/** 升级文件上传中 */
	public static final int FILE_UPLPADING = 0x70000001;
	/** OSS方式上传需要分3次上传 */
	public static final int FILE_OSS_UPLPAD = 0x70000002;
	/** 添加VoIP服务器接口失败 */
	public static final int ADD_VOIPSERVER_FAIL = 0x10000004;
	/** 获取VoIP服务器失败（当前版本未授权） */
	public static final int GET_VOIPSERVER_FAIL = 0x10000005;
	/** VoIP账号已失效或不存在 */
	public static final int VOIP_ACCOUNT_ERROR = 0x10000007;
	/** VoIP服务器验证失败 */
	public static final int VOIPSERVER_AUTH_FAIL = 0x00000006;
	/** 用户不存在或正忙，或该用户当前版本不支持该VoIP业务 */
	public static final int USER_PHONE_NOT_FOUND = 0x10000006;

	/** 内部号码资源池已满 */
	public static final int INTERNALNUMBER_EXHAUST = 0x20000007;
	/** 身份认证失败 */
	public static final int AUTHENTICATION_FAILED = 0x20000001;
	/** 快速登录码不存在或已过期 */
	public static final int FAST_LOGIN_NOT_FOUND = 0x20000012;
	/** 用户归属地未知 */
	public static final int Unknown_Attribution = 0x10000001;
	/** 用户号码未注册 */
	public static final int Unknown_Address_Taken = 0x10000002;
	/** 用户已注册 */
	public static final int USER_REGISTERD_FAIL = 0x10000003;

	/** 目标账号不存在 */
	public static final int NOT_FOUND_TARGETUSER = 0x20000008;
	/** 当前客户端版本低于服务器要求的兼容版本 */
	public static final int CLIENT_NONHIGHERVERSION = 0x20000009;
	/** 不支持当前网络类型 */
	public static final int NETWORKNAME_NONSUPPORT = 0x20000005;
	/** 不支持当前手机型号 */
	public static final int PHONE_NONSUPPORT = 0x20000004;
	/** 服务暂不支持 */
	public static final int STAY_SERVICES = 0x20000002;
	/** 客户端版本不支持 */
	public static final int CLIENT_NONSUPPORT = 0x20000003;
	/** 正在批量推送以免覆盖 */
	public static final int BO_PUSH_SETUP = 0x50000006;
	/** 不支持当前手机位置（答题） */
	public static final int PHONE_LOCUS_NONSUPPORT = 0x20000006;
	/** 未找到充值规则用户的号码归属地 */
	public static final int CALLINUMBER_NULLITY = 0x30000001;
	/** 主叫号码为空 */
	public static final int CALLOUTNUMBER_NULLITY = 0x30000002;
	/** 呼入方不能呼出 */
	public static final int CALLNUMBER_FORBIDED = 0x30000003;
	/** 接收方号码为空 */
	public static final int RECEIVENUMBER_NULLITY = 0x30000007;

	/** 支持静默更新 */
	public static final int SUPPORT_SILENT_UPDATE = 0x0001;
	/** 支持接收短信 */
	public static final int SUPPORT_RECEIVED_SMS = 0x02;
	/** 支持发送短信 */
	public static final int SUPPROT_SEND_SMS = 0x03;
	/** 支持自动更新 */
	public static final int SUPPORT_AUTO_UPDATES = 0x04;
	/** 支持防拨（假）功能 */
	public static final int SUPPORT_DAIL_UP_BLOCKING = 0x06;
	/** 支持相同联系人管理 */
	public static final int SUPPROT_CONTANCT_MANAGEMENT = 0x07;
	/** 支持远程安装应用程管理 */
	public static final int SUPPROT_REMOTE_PUSHINSTALL = 0x08;
	/** 支持冲突检测 */
	public static final int SUPPROT_CONFLICT_DETECTION = 0x09;
}
