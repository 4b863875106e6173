package com.garnovex.sishuchuanku;

/**
 * A page shown in a single WebView: SingleWebPageClient logs through its logger and hands HTTP
 * auth challenges to its login task.
 */
abstract class AbstractSingleWebPage {
    static final Logger logger = LoggerFactory.getLogger();

    abstract void startLoginTask();
}
