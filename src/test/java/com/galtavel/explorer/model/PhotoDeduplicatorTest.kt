/*
 * Tests how PhotoDeduplicator decides where an incoming file goes: a new name, an exact duplicate
 * of a file already there, or a renamed copy when the name is taken by different content. One test
 * builds a minimal JPEG holding only an EXIF capture time, to check that the renamed photo uses
 * that time. The last test covers precheckDuplicate, which decides on digest and size alone,
 * before any bytes arrive.
 */
package com.galtavel.explorer.model

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PhotoDeduplicatorTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Creates parent folders first, so a name with a path part also works.
     */
    private fun write(dir: File, name: String, text: String) = File(dir, name).apply { parentFile.mkdirs(); writeText(text) }

    /** A JPEG holding only an EXIF DateTimeOriginal ("yyyy:MM:dd HH:mm:ss", no zone). */
    private fun jpegTakenAt(file: File, date: String) = file.apply {
        // Every short and int below is little-endian, matching the "II" byte-order mark written
        // first.
        val tiff = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
            .put("II".toByteArray()).putShort(42).putInt(8)
            .putShort(1).putShort(0x8769.toShort()).putShort(4).putInt(1).putInt(26).putInt(0)
            .putShort(1).putShort(0x9003.toShort()).putShort(2).putInt(20).putInt(44).putInt(0)
            .put(date.toByteArray()).put(0)
        writeBytes(byteArrayOf(-1, -40, -1, -31, 0, 72) + "Exif\u0000\u0000".toByteArray() + tiff.array() + byteArrayOf(-1, -39))
    }

    @Test
    fun incomingFileIsUniqueDuplicateByHashOrRenamedOnNameCollision() {
        val target = tmp.newFolder("target")
        val staging = tmp.newFolder("staging")
        val existing = write(target, "notes.txt", "same content")

        // Without an original name, the result is named from the staging file, minus its
        // "transfer_17_" prefix.
        val unique = PhotoDeduplicator.resolveDestination(write(staging, "transfer_17_new.txt", "x"), target)
        assertEquals(DeduplicationResult.UniqueFile(File(target, "new.txt")), unique)

        // Same name and same content as the file already there gives ExactDuplicate, pointing at
        // the existing file.
        val same = PhotoDeduplicator.resolveDestination(write(staging, "a.tmp", "same content"), target, "notes.txt", "Phone")
        assertEquals(DeduplicationResult.ExactDuplicate(existing), same)

        val other = PhotoDeduplicator.resolveDestination(write(staging, "b.tmp", "other content"), target, "notes.txt", "Phone")
        assertTrue(other is DeduplicationResult.NameCollision)
        val resolved = (other as DeduplicationResult.NameCollision).resolvedFile
        assertEquals(target, resolved.parentFile)
        // Different content under a taken name gives a new name beginning "notes_" that keeps the
        // extension; the file is not created yet.
        assertTrue(resolved.name.startsWith("notes_") && resolved.name.endsWith(".txt"))
        assertFalse(resolved.exists())
    }

    @Test
    fun aPhotoRenamedOnCollisionTakesTheCameraClockTimeInAnyDeviceZone() {
        val zone = TimeZone.getDefault()
        // The default zone is set to one far from UTC; if the camera time were read as UTC and
        // then converted, the name would show a different hour. The finally block restores the
        // zone so other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val target = tmp.newFolder("target")
            write(target, "photo.jpg", "another picture")
            val incoming = jpegTakenAt(File(tmp.newFolder("staging"), "photo.jpg"), "2021:03:05 14:22:33")
            val renamed = PhotoDeduplicator.resolveDestination(incoming, target, "photo.jpg", "Phone")
            // The name carries the EXIF time exactly as written: date with dashes, then hours,
            // minutes and seconds with no separators.
            assertEquals("photo_2021-03-05_142233.jpg", (renamed as DeduplicationResult.NameCollision).resolvedFile.name)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun precheckFindsAnExactDuplicateOnlyWhenDigestAndSizeMatch() {
        val target = tmp.newFolder("target")
        val existing = write(target, "clip.mp4", "movie bytes")
        val digest = PhotoMetadata.extract(existing).sha256

        assertEquals(
            DeduplicationResult.ExactDuplicate(existing),
            PhotoDeduplicator.precheckDuplicate(target, "clip.mp4", existing.length(), digest.uppercase(), null, null, null)
        )
        // A size one byte off is enough to rule out a duplicate, even when the digest matches.
        assertNull(PhotoDeduplicator.precheckDuplicate(target, "clip.mp4", existing.length() + 1, digest, null, null, null))
        assertNull(PhotoDeduplicator.precheckDuplicate(target, "clip.mp4", existing.length(), "00ff", null, null, null))
    }
}
