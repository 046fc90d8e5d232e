package com.elrorio.util.cli;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandLineTest {

    private static final int FREE = Integer.MAX_VALUE;

    private final SingleOption command = new SingleOption("import", true, 0);
    private final PairOption file = new PairOption("-f", "file", true, FREE);
    private final PairOption domain = new PairOption("-d", "domain", false, FREE);
    private final SingleOption help = new SingleOption("-h", false, FREE);
    private final Option access = new MutuallyExclusiveOption(new String[]{"block", "unblock"}, false, FREE);

    @Test
    void optionsAreParsedFromTheCommandLine() {
        CommandLine line = new CommandLine(new Option[]{command, file, domain, help, access});
        line.setArguments(new String[]{"import", "unblock", "-f", "users.csv"});

        assertEquals("import", line.getOptionValue(command));
        assertEquals("users.csv", line.getOptionValue(file));
        assertEquals("unblock", line.getOptionValue(access));
        assertFalse(line.isSet(domain));
        assertNull(line.getOptionValue(help));
        assertTrue(line.isSet(command));
    }

    @Test
    void requiredOptionsMustBeGivenAndPositionedOnesStandAtTheirPlace() {
        CommandLine missingFile = new CommandLine(new Option[]{command, file});
        assertThrows(IllegalArgumentException.class, () -> missingFile.setArguments(new String[]{"import"}));

        CommandLine misplaced = new CommandLine(new Option[]{command});
        assertThrows(IllegalArgumentException.class, () -> misplaced.setArguments(new String[]{"-h", "import"}));
    }
}
