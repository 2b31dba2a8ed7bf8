/*
 * Two public counts, totalPages and totalRecords, both 0 until filled.
 */
package net.teldalix.did.inbox.payload;

public class Pagination {

    public int totalPages;
    public int totalRecords;
}
