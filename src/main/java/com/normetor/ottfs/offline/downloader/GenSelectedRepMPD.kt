/*
 * Copies a DASH MPD document from the reader to the writer and keeps only the Representation
 * elements whose id is in the selected list. Start tags with their attributes, text and end tags
 * are copied otherwise. generate walks the events under the root. It hands each Period to
 * outputSelectedPeriod, which scans AdaptationSets and either copies or skips each Representation
 * subtree. All output goes through outputCurrentNode, one parser event at a time, so the output
 * keeps the input's nesting. The reader and writer are closed afterwards, whether generation
 * succeeds or throws.
 */
package com.normetor.ottfs.offline.downloader

import android.util.Log
import android.util.Xml
import java.io.IOException
import java.io.Reader
import java.io.Writer
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlSerializer

class GenSelectedRepMPD constructor(private val selectedRepresentationIds: List<String>, private val reader: Reader, val writer: Writer) {

    fun generate() {
        val serializer = Xml.newSerializer()
        val parser = Xml.newPullParser()

        try {
            serializer.setOutput(writer)
            serializer.startDocument("UTF-8", true)

            //preserve original namespace
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            // With namespace processing off, xmlns declarations arrive as plain attributes and
            // prefixed names keep their prefix, so outputCurrentNode can write them with a null
            // namespace.
            parser.setInput(reader)
            // nextTag moves past the XML declaration and whitespace to the root start tag, and
            // require throws XmlPullParserException unless that tag is MPD.
            parser.nextTag()

            parser.require(XmlPullParser.START_TAG, null, "MPD")
            outputCurrentNode(parser, serializer)

            while (true) {
                parser.next()
                if (isStartTagNamed(parser, "Period")) {
                    outputSelectedPeriod(parser, serializer)
                } else {
                    outputCurrentNode(parser, serializer)
                }

                // The check comes after the output call, so the MPD end tag is written before the
                // loop stops. A Period's end tag is written inside outputSelectedPeriod.
                if (isEndTagNamed(parser, "MPD")) break
            }

            serializer.endDocument()
            Log.d("GenSelectedRepMPD", "write MPD successful")
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
            throw e
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            try {
                reader.close()
                // The writer is flushed before it is closed so buffered serializer output reaches
                // it. An IOException from closing is only printed.
                writer.flush()
                writer.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Must be called with the parser on a Period start tag. It returns with the parser on that
     * Period's end tag, which it has already written.
     */
    private fun outputSelectedPeriod(parser: XmlPullParser, xmlWriter: XmlSerializer) {
        outputCurrentNode(parser, xmlWriter) // Period

        while (true) {
            parser.next()

            if (isStartTagNamed(parser, "AdaptationSet")) {
                outputCurrentNode(parser, xmlWriter) // AdaptationSet

                while (true) {
                    parser.next()

                    if (isStartTagNamed(parser, "Representation")) {
                        // The id is null when the attribute is absent. A null never equals a
                        // selected id, so such a Representation is dropped.
                        val id = parser.getAttributeValue(null, "id")
                        var match = false
                        for (representationId in selectedRepresentationIds) {
                            if (representationId == id) {
                                match = true
                                break
                            }
                        }
                        if (!match) {
                            // The skip leaves the parser on the Representation's end tag. continue
                            // reads past it, so that tag is neither written nor tested as the
                            // AdaptationSet's end.
                            skipWholeNode(parser)
                            continue
                        }

                        // The copy ends on the Representation's end tag, already written. For
                        // example, ids ["v1"] keep <Representation id="v1"> and drop id="v2".
                        outputWholeNode(parser, xmlWriter)
                        continue
                    }

                    // Children of the AdaptationSet other than Representation are copied event by
                    // event, and so is its own end tag before the check below.
                    outputCurrentNode(parser, xmlWriter)

                    if (isEndTagNamed(parser, "AdaptationSet")) break
                }
            } else {
                outputCurrentNode(parser, xmlWriter)
            }

            if (isEndTagNamed(parser, "Period")) break
        }
    }

    companion object {
        private const val TAG = "GenSelectedRepMPD"

        /**
         * Writes only the current event. Any event type other than a start tag, text or end tag is
         * logged and not written.
         */
        internal fun outputCurrentNode(parser: XmlPullParser, xmlWriter: XmlSerializer) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    xmlWriter.startTag(null, parser.name)
                    for (i in 0 until parser.attributeCount) {
                        xmlWriter.attribute(null, parser.getAttributeName(i), parser.getAttributeValue(i))
                    }
                }

                XmlPullParser.TEXT -> xmlWriter.text(parser.text)

                XmlPullParser.END_TAG -> xmlWriter.endTag(null, parser.name)

                else -> Log.d(TAG, "outputCurrentNode() else cases: name: ${parser.name}, eventType: ${parser.eventType}")
            }
        }

        // Copies the current element and all of its children to the serializer
        internal fun outputWholeNode(parser: XmlPullParser, xmlWriter: XmlSerializer) {
            // depth counts open elements from this start tag. For <R><B>x</B></R>: R gives 1, B
            // gives 2, x stays 2, /B gives 1, /R gives 0. Each event is written before the depth-0
            // check, so the closing tag is included and the parser stays on it.
            if (parser.eventType != XmlPullParser.START_TAG) throw IllegalStateException("outputWholeNode not from START_TAG")

            var depth = 1
            while (true) {
                outputCurrentNode(parser, xmlWriter)

                if (depth == 0) break

                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> depth++

                    XmlPullParser.END_TAG -> depth--
                }
            }
        }

        // Advances past the current element and all of its children without writing them
        internal fun skipWholeNode(parser: XmlPullParser) {
            if (parser.eventType != XmlPullParser.START_TAG) throw IllegalStateException("skipWholeNode not from START_TAG")

            var depth = 1
            // Uses the same depth counting as outputWholeNode but writes nothing, and it stops on
            // the matching end tag.
            while (depth != 0) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> depth++

                    XmlPullParser.END_TAG -> depth--
                }
            }
        }

        private fun isStartTagNamed(parser: XmlPullParser, name: String): Boolean {
            return parser.eventType == XmlPullParser.START_TAG && parser.name == name
        }

        private fun isEndTagNamed(parser: XmlPullParser, name: String): Boolean {
            return parser.eventType == XmlPullParser.END_TAG && parser.name == name
        }
    }
}
