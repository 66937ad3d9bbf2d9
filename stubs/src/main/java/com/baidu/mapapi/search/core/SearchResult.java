// Stand-in for the Baidu search SDK's SearchResult (a closed vendor SDK, not on Maven Central): the
// error state a search result carries. This stand-in's searches do not fail, so it is always NO_ERROR.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        /**
         * The real enum also names failure codes.
         */
        NO_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
