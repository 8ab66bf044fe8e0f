/*
 * Records when each kind of repository was last used, each in its own timestamp setting under the
 * given config node. repositoryUsed sorts a repository into SVN, Git or Mercurial by its type and
 * the isSvn flag and may also record a review timestamp, while deepGitUsed records its own
 * timestamp. The getters read the stored values back.
 */
package com.miratra.norterex;

import norterex.HgRepository;
import norterex.ConsistencyException;
import norterex.TimestampSetting;
import norterex.ConfigNode;
import norterex.ReviewInfo;
import norterex.ScannedRepo;
import norterex.RepositoryLocation;
import norterex.UsageListener;

public final class UsageTracker implements UsageListener {
    private final TimestampSetting svnUsage;
    private final TimestampSetting gitUsage;
    private final TimestampSetting hgUsage;
    private final TimestampSetting reviewUsage;
    private final TimestampSetting dgUsage;

    public UsageTracker(ConfigNode config) {
        this.gitUsage = new TimestampSetting("lastGitUsage", config);
        this.svnUsage = new TimestampSetting("lastSvnUsage", config);
        this.hgUsage = new TimestampSetting("lastHgUsage", config);
        this.reviewUsage = new TimestampSetting("lastReviewUsage", config);
        this.dgUsage = new TimestampSetting("lastDgUsage", config);
    }

    @Override
    public void repositoryUsed(RepositoryLocation repo) {
        long now = System.currentTimeMillis();
        if (repo instanceof ScannedRepo) {
            ScannedRepo scannedRepo = (ScannedRepo)repo;
            // Any scanned repository that is not SVN counts as Git, and SVN use never updates the
            // Git timestamp.
            if (scannedRepo.isSvn()) {
                this.svnUsage.set(now);
            } else {
                this.gitUsage.set(now);
            }

            ReviewInfo review = scannedRepo.getReviewInfo();
            // This stores the review's own timestamp, not the current time. A repository without
            // review info leaves it unchanged.
            if (review != null) {
                this.reviewUsage.set(review.getTimestamp());
            }
        } else {
            // Anything that is neither a ScannedRepo nor an HgRepository, including a null
            // argument since instanceof is false for null, throws ConsistencyException before any
            // timestamp is written.
            if (!(repo instanceof HgRepository)) {
                throw new ConsistencyException();
            }

            this.hgUsage.set(now);
        }

    }

    @Override
    public void deepGitUsed() {
        this.dgUsage.set(System.currentTimeMillis());
    }

    public long getSvnUsage() {
        return this.svnUsage.get();
    }

    public long getGitUsage() {
        return this.gitUsage.get();
    }

    public long getHgUsage() {
        return this.hgUsage.get();
    }

    public long getReviewUsage() {
        return this.reviewUsage.get();
    }

    public long getDgUsage() {
        return this.dgUsage.get();
    }
}
