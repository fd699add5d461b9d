/*
 * A JobScheduler job that reloads every stored notification off the main thread and re-arms its
 * alarm each time it runs. It then schedules its own next run about an hour later under
 * LocalReceiver.JOB_ID and finishes the current job. The reschedule happens on success, on an
 * empty read and after an exception, so the chain keeps going.
 */
package com.elvano.push.localpush;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Build;

import com.elvano.pushUtils.utils.LogUtils;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LocalAlarmJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // onStartJob runs on the main thread, so the database read goes to the alarm executor.
        // Returning true below keeps the job open until jobFinished is called.
        ThreadManager.getInstance().executeAlarm(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d("jobService start and thread is " + Thread.currentThread());
                    //执行逻辑
                    List<NotifyEntity> notifyList = DBManager.getInstance(getApplicationContext()).getAllEntities();
                    // A null list means the database read failed. The next run is still scheduled.
                    if (notifyList == null) {
                        LogUtils.d("jobService start but data is null");
                        finishJob(jobParameters);
                        return;
                    }
                    LogUtils.d("jobService find datas's size is " + notifyList.size());
                    LocalAlarmManager.getInstance(LocalAlarmJobService.this).startAlarm(notifyList);
                    finishJob(jobParameters);
                } catch (Exception e) {
                    LocalUtils.printException("JobService error", e);
                    // A failed run still schedules the next job and ends this one.
                    try {
                        finishJob(jobParameters);
                    } catch (Exception ex) {
                        LocalUtils.printException("JobService error", ex);
                    }
                }

            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means a job stopped early by the system is not retried. The next run then relies
        // on finishJob having already scheduled it.
        return false;
    }

    private void finishJob(JobParameters jobParameters) throws Exception {
        LogUtils.d("onStopJob");
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // Scheduling with the same JOB_ID replaces any pending job, so only one job in this chain
        // is ever queued.
        JobInfo.Builder builder = new JobInfo.Builder(LocalReceiver.JOB_ID, new ComponentName(
                getApplicationContext(), LocalAlarmJobService.class));

        // 间隔1小时
        builder.setOverrideDeadline(1 * 60 * 60 * 1000);
        // The minimum latency is 3,600,000 − 300,000 = 3,300,000 ms (55 minutes). With the
        // 60-minute deadline, this gives a five-minute window.
        builder.setMinimumLatency(1 * 60 * 60 * 1000 - 5 * 60 * 1000);
        builder.setRequiresDeviceIdle(false); // 设置手机是否空闲
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);

        builder.setRequiresCharging(false); // 设置是否充电
        scheduler.schedule(builder.build());
        // wantsReschedule is false because the next job was already scheduled above.
        jobFinished(jobParameters, false);
    }

}
