package com.talravo.kestrel.models;

import java.util.Objects;

/**
 * A project assigned to the employee. Equal by value, so a refreshed list still holds the selected
 * project; shown by its name.
 */
public class Project {

    private final int projectId;
    private final String projectName;

    public Project(int projectId, String projectName) {
        this.projectId = projectId;
        this.projectName = projectName;
    }

    public int getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Project)) {
            return false;
        }
        Project project = (Project) o;
        return projectId == project.projectId && Objects.equals(projectName, project.projectName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectId, projectName);
    }

    @Override
    public String toString() {
        return projectName;
    }
}
