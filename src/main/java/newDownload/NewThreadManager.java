package newDownload;

import download.ThreadManager;

/**
 * The same pool as the first download version's.
 */
public class NewThreadManager extends ThreadManager {
}
