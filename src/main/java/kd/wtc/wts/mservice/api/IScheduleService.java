package kd.wtc.wts.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 获取排班信息的接口，提供给其他模块调用
 */
public interface IScheduleService {
	

    /**
     * Key of the per-day form map; the query methods below document a value of 1 as a rest day.
     */
    String IS_OFF = "isoff";
    /**
     * form 班次
     */
    String SHIFTID = "shiftid";
    /**
     * 日期属性名称
     */
    String DATE_ATTRIBUTE_NAME = "dateattributename";
    /**
     * 日期属性编码
     */
    String DATE_ATTRIBUTE_CODE = "dateattributecode";
    /**
     * 假日ID
     */
    String HOLIDAY_ID_SET = "holidayidset";
    /**
     * 假日名称
     */
    String HOLIDAY_NAME_SET = "holidaynameset";
    /**
     * 存在异常
     */
    String IS_EXCEPTION = "isexception";


    /**
     * Keys for the query parameter maps. Other map lookups in this interface use lowercase keys,
     * while these use camelCase, so they must be matched exactly as spelled.
     */
    String QP_BIZ_KEY = "bizKey";
    String QP_START_DATE = "startDate";
    String QP_START_DATE_WORK_SCHEDULE_ID = "startDateWorkScheduleId";
    String QP_END_DATE = "endDate";
    String QP_END_DATE_WORK_SCHEDULE_ID = "endDateWorkScheduleId";


    /**
     * @Deprecated请调用 queryScheduleInfoByAttFileBoId
     */
	@Deprecated
    Map<String, Map<String, Object>> queryScheduleInfo(Long boId, String queryDate, String endDate);

    /**
     * 考勤查询排班出勤数据
     * @param boId
     * @param queryDate
     * @param attFileIdSet
     * @return
     *
     * Map<String, Object>:form 数据属性
     *  isoff: 1 是休息
     *  isexception 有异常
     */
    Map<String, Map<String, Object>> queryScheduleInfoByAttFileBoId(Long boId, String queryDate, Set<Long> attFileIdSet);

    /**
     * Same per-day map shape as queryScheduleInfoByAttFileBoId, keyed by date string, but the
     * schedule is located from a person id rather than a file bo id.
     */
    Map<String, Map<String, Object>> queryScheduleInfoByPersonId(Long personId, String queryDate, Set<Long> attFileIdSet);

    /**
     * Narrows the person-based lookup to the listed attendance file bo ids as well as the file id
     * set.
     */
    Map<String, Map<String, Object>> queryScheduleInfoByPersonIdAndFileBoId(Long personId, String queryDate, Set<Long> attFileIdSet,
                                                                            List<Long> attFileBoIdList);

    /**
     * Compares a single pair of shifts, each identified by its date and shift id; the batch
     * overload below takes a list of such comparisons.
     */
    boolean isShiftPeriodOverlap(Date shiftDate, Long shiftId, Date compareShiftDate, Long compareShiftId);

    /**
     * 批量判断两个班次时间有无重叠
     *
     * @param queryParam 入参列表，入参Map封装内容与IScheduleServiceHelper#getShiftPeriodRuleInfo参数列表一致
     * @description 入参Map key一般为compareShiftEle.toString()+"_"+refShiftEle.toString()，方便匹配入参列表和返回列表，调用方自行处理
     * @return 入参Map key值、boolean-是否重合
     */
    default Map<String, Boolean> isShiftPeriodOverlap(List<Map<String, Object>> queryParam) {
        // The default returns null, not an empty map, so callers must null-check unless the
        // implementation overrides this method.
        return null;
    }

    /**
     *  同步排班的排班数据，数据模型转换
     *
     * @param rosterFileBoIdMap <排班文件>
     *
     */
    @Deprecated
    void syncRosterData(Map<Long, Long> rosterFileBoIdMap);

    /**
     * 根据排班数据查询模式查询对应rosterdata数据
     *
     * @param customId         -排班数据ID
     * @param bizDate          -查询起始日期
     * @param endDate          -查询结束日期
     * @return Map<String, Map < String, Object>> <Map<日期, form行数据 Map>>
     * form行数据：
     * isoff：1或0，是默认休息则为1，否则为0，请注意当rosterplansync为0,值为null
     * shiftid：rosterplan的班次ID，没有班次时，值为null，请注意当rosterplansync为0，值为null
     * rosterplansync: 0或1，1代表已同步排班计划，则其他值根据实际排班计划配置， 0代表未同步排班计划
     * bz_rosterplancurrow： 当前排班计划entry行实体id，如果rosterplansync为0， 则bz_rosterplancurrow、rosterplanid均为空
     * rosterplanid：当前排班计划id，如果rosterplansync为0， 则bz_rosterplancurrow、rosterplanid均为空
     * bz_shiftid_curform：-当前单据form上的班次id，没有班次时，值为null，请注意当rosterplansync为0，值为null
     * isdefrest： 0或1，0代表非默认休息，1代表是默认休息，请注意当rosterplansync为0，值为null
     * isloop：是否循环排班，0或1或null，请注意当rosterplansync为0，值为null
     * effectivetime：排班本班次生效时间，请注意当rosterplansync为0，值为null
     * invalidtime：排班本班次失效时间，请注意当rosterplansync为0，值为null
     * shiftsource：排班本班次的来源，空则是默认，1是订舱建议，2是调休结果，请注意当rosterplansync为0，值为null
     * startperiod：排班本班次开始时间，请注意当rosterplansync为0，值为null，若用户按照date去查询，则返回是本天offset，若用户按照time去查询，则返回是时间戳
     * endperiod：排班本班次结束时间，请注意当rosterplansync为0，值为null，若用户按照date去查询，则返回是本天offset，若用户按照time去查询，则返回是时间戳
     * restdur：休息时间长度，请注意当rosterplansync为0，值为null，单位：分钟
     * rosterentrylevel：排班本班次的entry级别，0:company 1:organization 2:role 3:post 4:employee, 请注意当rosterplansync为0，值为null
     * shiftnum：班次序号，1代表排班班次一，2代表排班班次二，3代表排班班次三。。。。。。，请注意当rosterplansync为0，值为null
     */
    Map<String, Map<String, Object>> queryRosterDataByFileId(Long customId, Date bizDate, Date endDate);

    /**
     * 批量根据排班数据查询模式查询对应rosterdata数据
     *
     * @param customIdList       <排班数据ID>
     * @param bizDate          <查询起始日期>
     * @param endDate          <查询结束日期>
     * <p>
     * <Long>-排班数据ID,<Map<String, Map < String, Object>>> 同{@link #queryRosterDataByFileId(Long, Date, Date)}的返回值
     */
    Map<Long, Map<String, Map<String, Object>>> queryRosterDataByFileIds(List<Long> customIdList, Date bizDate, Date endDate);

    /**
     * 根据人员id查询排班数据，先通过人员id去查询当前的人员任职id，然后再去排班数据中找到该任职id下的排班数据
     *
     * @param person       -人员ID
     * @param bizDate    -查询起始日期
     * @param endDate    -查询结束日期
     * @return Map<String, Map < String, Object>>  <Map<日期, Map < String, Object>/ form行数据Map>>
     * form行数据：
     * isoff：1或0，是默认休息则为1，否则为0，请注意当rosterplansync为0,没有排班，值为null
     * shiftid：rosterplan的班次ID，没有班次时，值为null，请注意当rosterplansync为0，值为null
     * rosterplansync: 0或1，1代表已同步排班计划，则其他值根据实际排班计划配置， 0代表未同步排班计划
     * bz_rosterplancurrow： 当前排班1.0计划entry行实体id，如果rosterplansync为0， 则bz_rosterplancurrow、rosterplanid均为空
     * rosterplanid：当前排班1.0计划id，如果rosterplansync为0， 则bz_rosterplancurrow、rosterplanid均为空
     * bz_shiftid_curform：-当前单据form上的班次id，没有班次时，值为null，请注意当rosterplansync为0，值为null
     * isdefrest： 0或1，0代表非默认休息，1代表是默认休息，请注意当rosterplansync为0，值为null
     * isloop：是否循环排班，0或1或null，请注意当rosterplansync为0，值为null
     * effectivetime：排班本班次生效时间，请注意当rosterplansync为0，值为null
     * invalidtime：排班本班次失效时间，请注意当rosterplansync为0，值为null
     * shiftsource：排班本班次的来源，空则是默认，1是订舱建议，2是调休结果，请注意当rosterplansync为0，值为null
     * startperiod：排班本班次开始时间，请注意当rosterplansync为0，值为null，若用户按照date去查询，则返回是本天offset，若用户按照time去查询，则返回是时间戳
     * endperiod：排班本班次结束时间，请注意当rosterplansync为0，值为null，若用户按照date去查询，则返回是本天offset，若用户按照time去查询，则返回是时间戳
     * restdur：休息时间长度，,请注意当rosterplansync为0，值为null，单位：分钟
     * rosterentrylevel：排班本班次的entry级别，0:company 1:organization 2:role 3:post 4:employee, 请注意当rosterplansync为0，值为null
     * shiftnum：班次序号，1代表排班班次一，2代表排班班次二，3代表排班班次三。。。。。，请注意当rosterplansync为0，值为null
     */
    Map<String, Map<String, Object>> queryRosterDataByPersonId(Long person, Date bizDate, Date endDate);

    /**
     * 批量根据人员id查询排班数据
     *
     * @param personList       <人员ID>
     * @param bizDate          <查询起始日期>
     * @param endDate          <查询结束日期>
     * <p>
     * <Long>-人员ID < Map<String, Map < String, Object>>> 同{@link #queryRosterDataByPersonId(Long, Date, Date)}的返回值
     */
    Map<Long, Map<String, Map<String, Object>>> queryRosterDataByPersonIds(List<Long> personList, Date bizDate, Date endDate);

    /**
     * 根据考勤档案id同步排班数据
     *
     * 将计算并且转换好的排班数据存入排班档案数据，以考勤档案ID作为数据关联，每次调用需要覆盖之前该考勤档案的排班数据
     * <p>
     *
     * @param fullSync <是否全量同步，true：全量，false：增量>
     * @param attFileIdList <需要同步的档案itemid>: [{itemId:xx,fileBoId:xx,startTime:20180202,endTime:20180331},...]
     *                      <p>
     *                      startTime、endTime是可选字段。当传入startTime、endTime时，需要先按照startTime、endTime去删除
     * @return 同步排班结果
     */
    Map<String, Object> syncRosterByAttFile(boolean fullSync, List<Map<String, String>> attFileIdList);

    /**
     * Overload of syncRosterByAttFile with extra options in exParams; the keys it reads are up to
     * the implementation.
     */
    Map<String, Object> syncRosterByAttFile(boolean fullSync, List<Map<String, String>> attFileIdList, Map<String, Object> exParams);
}
