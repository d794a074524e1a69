/*
 * Pairs a task id with its VideoTaskItem and publishes both on the default EventBus; the static
 * post method builds and sends the event in one call, and subscribers read the two values through
 * the getters.
 */
package com.cy.browser.event;

import com.media.cache.model.VideoTaskItem;

import org.greenrobot.eventbus.EventBus;

public class VideoTaskEvent {

    private String taskId;

    private VideoTaskItem videoTask;

    public static void post(String taskId, VideoTaskItem videoTask) {
        VideoTaskEvent event = new VideoTaskEvent();
        event.setTaskId(taskId);
        event.setVideoTask(videoTask);
        EventBus.getDefault().post(event);
    }

    public void setVideoTask(VideoTaskItem videoTask) {
        this.videoTask = videoTask;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public VideoTaskItem getVideoTask() {
        return videoTask;
    }

    public String getTaskId() {
        return taskId;
    }
}
