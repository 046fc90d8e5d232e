package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lost-password challenges by id, kept in a data file. Expired challenges are neither found
 * nor stored again.
 */
class ChallengeRepository {
    private final DataFile<Challenge[]> file;
    private final Map<String, Challenge> challenges = new LinkedHashMap<String, Challenge>();

    ChallengeRepository(DataFile<Challenge[]> file) throws IOException {
        Assert.notNull(file);
        this.file = file;
        if (file.readAllowed()) {
            Challenge[] stored = file.read();
            if (stored != null) {
                for (Challenge challenge : stored) {
                    challenges.put(challenge.getId(), challenge);
                }
            }
        }
    }

    public void put(Challenge challenge) {
        challenges.put(challenge.getId(), challenge);
    }

    public Challenge get(String id) {
        Challenge challenge = challenges.get(id);
        return challenge != null && !challenge.isExpired() ? challenge : null;
    }

    public Challenge remove(String id) {
        return challenges.remove(id);
    }

    public void store() throws IOException {
        challenges.values().removeIf(Challenge::isExpired);
        file.write(challenges.values().toArray(new Challenge[0]));
    }
}
