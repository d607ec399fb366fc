package app.ui;

/**
 * One programme of a channel's schedule, and the stretch of archive that catch-up plays: start and
 * end in epoch milliseconds, and how far into the programme playback resumes.
 */
public final class ArchiveRange {
    public String id;
    public String title;
    public String description;
    public long start;
    public long end;
    public long offsetMs;
}
