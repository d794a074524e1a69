/*
 * Holds one page of reader text as an ordered list of lines, plus its chapter, page number, title,
 * highlights and source URL.
 */
package com.cy.browser.yuedu.page

/**
 * 文本页面
 */
class TextPage(val pageId: Int) {
    val lines: ArrayList<String> = ArrayList<String>()

    var chapterIndex = 0

    /**
     * 当前章节的第几页
     */
    var pageNumber = 0

    var chapterTitle: String? = null
    var highlights: List<Highlight>? = null

    /**
     * Return the line specified at this position.
     *
     * @param index line index
     */
    fun getLine(index: Int): String {
        // Throws IndexOutOfBoundsException unless index is in 0 until lineCount.
        return lines[index]
    }

    fun addLines(lines: List<String>) {
        this.lines.addAll(lines)
    }

    val lineCount: Int
        get() = lines.size

    /**
     * Joins all lines in order with no separator, and an empty page gives "".
     */
    val text: String
        get() {
            val text = StringBuilder()
            var i = 0
            val len = lineCount
            while (i < len) {
                text.append(getLine(i))
                i++
            }
            return text.toString()
        }

    var sourceUrl: String? = null
}
