// Stand-in for the JudoScript engine (com.judoscript.JudoEngine), which no registry serves.
// Only the member the script action calls: it reads the script file (failing as the engine
// would when the file can't be read) and interprets nothing; no JudoScript statement runs.
package com.judoscript;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JudoEngine {
    public void runScript(String path, String[] args, Object globals) throws IOException {
        Files.readAllBytes(Paths.get(path));
    }
}
