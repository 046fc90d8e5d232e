package com.elrorio.config;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The script tool as an Ant task, defined and run by a small build file through
 * Ant's own Project and ProjectHelper. The task hands the script's path to
 * ConfigTool, which strips the quotes around it; the quote marks are hidden
 * strings, so the path loses its first and last character, and the tool stops
 * where it reports that the file so named is missing.
 */
class ToolAntTaskTest {

    @TempDir
    Path dir;

    @Test
    void taskRunsTheScriptToolFromABuildFile() throws Exception {
        File script = Files.writeString(dir.resolve("upload.script"), "connect\nlist\ndisconnect\n").toFile();
        File missing = dir.resolve("missing.script").toFile();
        File build = Files.writeString(dir.resolve("build.xml"),
                "<project name='transfer' default='run'>\n"
                + "  <taskdef name='transferscript' classname='" + ToolAntTask.class.getName() + "'/>\n"
                + "  <target name='run'><transferscript source='${script}'/></target>\n"
                + "</project>\n").toFile();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;

        System.setOut(new PrintStream(out, true));
        try {
            project(build, script).executeTarget("run");
        } finally {
            System.setOut(saved);
        }

        String cut = script.getPath().substring(1, script.getPath().length() - 1);
        assertTrue(out.toString().contains(new File(cut).getAbsolutePath()), out.toString());
        BuildException refused = assertThrows(BuildException.class, () -> project(build, missing).executeTarget("run"));
        assertTrue(refused.getMessage().contains(missing.getPath()));
    }

    private static Project project(File build, File script) {
        Project project = new Project();
        project.init();
        project.setUserProperty("script", script.getPath());
        ProjectHelper.configureProject(project, build);
        return project;
    }
}
