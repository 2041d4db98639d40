package com.talravo.kestrel.models;

/**
 * A task of a project. Equal by id, so a task created in the tool matches its entry in the
 * reloaded task list.
 */
public class Task {

    private final long id;
    private final int projectId;
    private final int taskCategoryId;
    private final int employeeId;
    private final String taskName;
    private final boolean isCompleted;

    public Task(long id, int projectId, int taskCategoryId, int employeeId, String taskName, boolean isCompleted) {
        this.id = id;
        this.projectId = projectId;
        this.taskCategoryId = taskCategoryId;
        this.employeeId = employeeId;
        this.taskName = taskName;
        this.isCompleted = isCompleted;
    }

    public long getId() {
        return id;
    }

    public String getTaskName() {
        return taskName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Task && ((Task) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return taskName;
    }
}
