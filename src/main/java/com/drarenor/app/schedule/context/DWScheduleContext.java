/*
 * Manages cron schedules stored in the database and mirrors the enabled ones into one Quartz
 * scheduler. start must run first: it gathers enabled ids, registers their jobs and triggers, then
 * starts Quartz. Every add, update, delete or status change writes the table and then calls
 * refresh for the touched ids, so Quartz matches the rows. Manual runs and Quartz fires both go
 * through run. run invokes the job service's executeJob through the container and writes a record
 * row, recording a failure rather than throwing it.
 */
package com.drarenor.app.schedule.context;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.schedule.entity.DWJobResult;
import com.drarenor.app.schedule.entity.DWScheduleQuartzInfo;
import com.drarenor.app.schedule.quartz.job.DWJob;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 排程上下文 (单例)
 * 排程存于 dw_schedule, 启用的排程各有一个以 schedule_id 为名的 Quartz 触发器;
 * 每次执行经 DWContainerContext 调用工作的 executeJob(data), 结果写入 dw_schedule_record.
 */
public class DWScheduleContext {

	/**
	 * Created eagerly when the class loads; DWQuartzJob also uses it directly.
	 */
	private static final DWScheduleContext INSTANCE = new DWScheduleContext();

	private static final String MODULE = "DWSys";

	/**
	 * Selects by id with no tenant or status filter; refresh appends an enable_status condition to
	 * it.
	 */
	private static final String SQL_SELECT = "SELECT * FROM dw_schedule WHERE schedule_id = ?";

	/**
	 * Fixed when the class loads; the list methods pass it to the DAO together with the paging
	 * info.
	 */
	private static final String SQL_LIST = "SELECT * FROM dw_schedule WHERE 1 = 1 " + DWTenantUtils.getTenantTagByColumnName();

	private static final String SQL_RECORD_LIST = "SELECT * FROM dw_schedule_record WHERE 1 = 1 " + DWTenantUtils.getTenantTagByColumnName();

	/**
	 * Null until start runs. refresh and getScheduleTimeInfo dereference it, so they throw
	 * NullPointerException if called earlier.
	 */
	private Scheduler scheduler;

	public static DWScheduleContext getInstance() {
		return INSTANCE;
	}

	/**
	 * 依数据库中启用的排程启动
	 */
	public void start() throws Exception {
		// Jobs are added while the scheduler is still in standby, so nothing fires before every
		// enabled schedule is registered.
		scheduler = StdSchedulerFactory.getDefaultScheduler();
		List<String> scheduleIds = new ArrayList<String>();
		for (Map<String, Object> row : dao().select("SELECT schedule_id FROM dw_schedule WHERE enable_status = 'Y'")) {
			scheduleIds.add((String) row.get("schedule_id"));
		}
		refresh(scheduleIds);
		scheduler.start();
	}

	/**
	 * 已登记的服务中实作 DWJob 的服务接口名称
	 */
	public Object getAvailableJobList() throws Exception {
		// TreeSet sorts the names and drops duplicates, so two services implementing the same job
		// interface list it once.
		Set<String> jobs = new TreeSet<String>();
		for (Object service : DWContainerContext.getInstance().getServices()) {
			// Only interfaces declared directly on the service class are checked. DWJob itself and
			// any interface extending it both count.
			for (Class<?> type : service.getClass().getInterfaces()) {
				if (DWJob.class.isAssignableFrom(type)) {
					jobs.add(type.getSimpleName());
				}
			}
		}
		return jobs;
	}

	/**
	 * 以调用者的 profile 立即执行
	 */
	public Object executeJob(DWScheduleQuartzInfo quartzInfo) throws Exception {
		// Runs on the caller's thread and blocks until the job ends. The run is recorded under the
		// given id even if no schedule row has that id.
		return run(quartzInfo.getScheduleId(), quartzInfo.getJob(), quartzInfo.getParameters(), DWServiceContext.getContext().getProfile());
	}

	/**
	 * 新增启用的排程, 租户为调用者的租户; 未给编号时自动产生
	 */
	public Object addSchedule(DWScheduleQuartzInfo quartzInfo) throws Exception {
		checkTiming(quartzInfo.getTiming());
		// A blank or missing id is replaced by a random UUID, which is returned to the caller.
		String scheduleId = StringUtils.defaultIfBlank(quartzInfo.getScheduleId(), UUID.randomUUID().toString());
		Map<String, Object> profile = DWServiceContext.getContext().getProfile();
		// Parameters are stored as Gson JSON so DWQuartzJob can parse them back into a Map. A null
		// profile stores a null tenant.
		dao().update("INSERT INTO dw_schedule (schedule_id, job, timing, parameters, enable_status, tenantsid) VALUES (?, ?, ?, ?, 'Y', ?)",
				scheduleId, quartzInfo.getJob(), quartzInfo.getTiming(), DWGsonProvider.getGson().toJson(quartzInfo.getParameters()),
				profile == null ? null : profile.get(DWTenantUtils.getIAMTenantSidKey()));
		refresh(Collections.singletonList(scheduleId));
		return scheduleId;
	}

	public Object updateSchedule(DWScheduleQuartzInfo quartzInfo) throws Exception {
		checkTiming(quartzInfo.getTiming());
		// Leaves enable_status as it is; refresh reschedules only if the row is still enabled. An
		// unknown id updates nothing and returns 0.
		int count = dao().update("UPDATE dw_schedule SET job = ?, timing = ?, parameters = ? WHERE schedule_id = ?", quartzInfo.getJob(),
				quartzInfo.getTiming(), DWGsonProvider.getGson().toJson(quartzInfo.getParameters()), quartzInfo.getScheduleId());
		refresh(Collections.singletonList(quartzInfo.getScheduleId()));
		return count;
	}

	public Object deleteSchedule(List<String> scheduleIds) throws Exception {
		int count = 0;
		for (String scheduleId : scheduleIds) {
			// Issues one statement per id and sums the affected rows; unknown ids add 0.
			count += dao().update("DELETE FROM dw_schedule WHERE schedule_id = ?", scheduleId);
		}
		// refresh finds no rows for the deleted ids, so it only removes their Quartz jobs.
		refresh(scheduleIds);
		return count;
	}

	/**
	 * 调用者租户的排程
	 */
	public Object getScheduleList(DWPagableQueryInfo queryInfo) throws Exception {
		return dao().selectWithPage(queryInfo, SQL_LIST);
	}

	public Object getScheduleInfo(String scheduleId) throws Exception {
		List<Map<String, Object>> rows = dao().select(SQL_SELECT, scheduleId);
		// Returns the row as a column map, or null when the id is unknown.
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * 接下来 5 次的执行时间; 停用或不存在的排程没有
	 */
	public Object getScheduleTimeInfo(String scheduleId) throws Exception {
		List<Date> times = new ArrayList<Date>();
		Trigger trigger = scheduler.getTrigger(new TriggerKey(scheduleId));
		// Each step asks for the next fire time after the previous one, starting from now. The
		// loop stops after 5 times, when the trigger has no further fire time, or at once when no
		// trigger exists for the id.
		for (Date time = new Date(); trigger != null && times.size() < 5 && (time = trigger.getFireTimeAfter(time)) != null;) {
			times.add(time);
		}
		return times;
	}

	/**
	 * status 为 Y (启用) 或 N (停用)
	 */
	public Object setScheduleStatus(String status, List<String> scheduleIds) throws Exception {
		for (String scheduleId : scheduleIds) {
			// The status is written as given without checking for Y or N. Any other value makes
			// refresh treat the schedule as disabled.
			dao().update("UPDATE dw_schedule SET enable_status = ? WHERE schedule_id = ?", status, scheduleId);
		}
		refresh(scheduleIds);
		return Boolean.TRUE;
	}

	/**
	 * 调用者租户的执行记录
	 */
	public Object getScheduleRecordList(DWPagableQueryInfo queryInfo) throws Exception {
		return dao().selectWithPage(queryInfo, SQL_RECORD_LIST);
	}

	/**
	 * 符合条件的第一笔执行记录
	 */
	public Object getScheduleRecordInfo(DWPagableQueryInfo queryInfo) throws Exception {
		// Reads the dw_schedule_record table of the returned data set and returns only the first
		// row's column map, or null when it has no rows.
		DWDataRowCollection rows = dao().select(queryInfo, SQL_RECORD_LIST).getTable("dw_schedule_record").getRows();
		return rows.isEmpty() ? null : rows.get(0).getValues();
	}

	private static DWDao dao() {
		// Looked up from the Spring context on every call, so SpringContextUtils must already hold
		// a context.
		return (DWDao) SpringContextUtils.getBean("dw-dao");
	}

	private static void checkTiming(String timing) throws DWArgumentException {
		// Checked before any write, so an invalid cron string leaves both the database and Quartz
		// untouched. For example, "0 0 12 * * ?" passes and "every day" fails.
		if (timing == null || !CronExpression.isValidExpression(timing)) {
			throw new DWArgumentException("timing", "invalid timing: " + timing);
		}
	}

	/**
	 * 触发器依数据库重建: 启用的排程排入 Quartz, 其余移除
	 */
	private void refresh(List<String> scheduleIds) throws Exception {
		for (String scheduleId : scheduleIds) {
			// Deleting the job also removes its trigger. It runs first, so an update or a disable
			// never leaves the old trigger behind.
			scheduler.deleteJob(new JobKey(scheduleId));
			// Returns at most the enabled row for the id. The job and the trigger are both named
			// by the schedule id, matching the lookups in getScheduleTimeInfo and DWQuartzJob.
			for (Map<String, Object> row : dao().select(SQL_SELECT + " AND enable_status = 'Y'", scheduleId)) {
				scheduler.scheduleJob(JobBuilder.newJob(DWQuartzJob.class).withIdentity(scheduleId).build(), TriggerBuilder.newTrigger()
						.withIdentity(scheduleId).withSchedule(CronScheduleBuilder.cronSchedule((String) row.get("timing"))).build());
			}
		}
	}

	/**
	 * 调用工作并写入执行记录; 工作抛出异常时记录为 failed
	 */
	private DWJobResult run(String scheduleId, String job, Map<String, Object> data, Map<String, Object> profile) throws Exception {
		Date startTime = new Date();
		DWJobResult result;
		try {
			// Calls executeJob of the named service in the DWSys module, passing the parameters as
			// the single argument data. Null parameters become an empty map.
			result = (DWJobResult) DWContainerContext.getInstance().invoke(MODULE, job, "executeJob",
					Collections.<String, Object>singletonMap("data", data == null ? new HashMap<String, Object>() : data), profile);
		} catch (Exception e) {
			result = new DWJobResult();
			result.setMessage(e.getMessage());
			result.setExecuteStatus("failed");
		}
		// Lies outside the try, so a failing insert propagates its exception. The end time is
		// taken here, after the job returns.
		dao().update("INSERT INTO dw_schedule_record (schedule_id, start_time, end_time, execute_status, message, message_detail, tenantsid)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", scheduleId, startTime, new Date(), result.getExecuteStatus(), result.getMessage(), result.getMessageDetail(),
				profile == null ? null : profile.get(DWTenantUtils.getIAMTenantSidKey()));
		return result;
	}

	/**
	 * Quartz 触发时依排程编号读出排程, 以排程的租户执行
	 */
	public static class DWQuartzJob implements Job {

		@SuppressWarnings("unchecked")
		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			try {
				// The job name is the schedule id. If the row no longer exists, row is null and
				// the resulting exception is rethrown as JobExecutionException.
				Map<String, Object> row = (Map<String, Object>) INSTANCE.getScheduleInfo(context.getJobDetail().getKey().getName());
				Map<String, Object> profile = new HashMap<String, Object>();
				// The profile holds only the schedule's tenant, so the job runs as that tenant.
				profile.put(DWTenantUtils.getIAMTenantSidKey(), row.get("tenantsid"));
				INSTANCE.run((String) row.get("schedule_id"), (String) row.get("job"),
						DWGsonProvider.getGson().fromJson((String) row.get("parameters"), Map.class), profile);
			} catch (Exception e) {
				throw new JobExecutionException(e);
			}
		}
	}
}
