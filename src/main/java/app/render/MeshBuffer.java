/*
 * Holds one mesh's interleaved vertex floats and 16-bit indices in direct native-order buffers and
 * feeds them to OpenGL ES 1.x client arrays. Each vertex stores a position, then optional color,
 * texture coordinates and normals, in that order; the flags fix the stride and the offsets
 * bindPointers uses. Data is loaded with setVertices and setIndices, then bindPointers, draw and
 * unbindPointers are called in that order.
 */
package app.render;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**Buffers de memoria nativa con los datos intercalados de los vértices y los índices
 * necesarios para dibujar una malla.
 */
public class MeshBuffer {
    final boolean hasColor;
    final boolean hasTexCoords;
    final boolean hasNormals;
    final FloatBuffer vertexBuffer;	// interleaved static vertex array
    final ShortBuffer indexBuffer;	// 16-bit index buffer
    final int stride;
    boolean valid = true;

    public MeshBuffer(int bufferSize, int indexBufferSize, boolean hasColor, boolean hasTexCoords, boolean hasNormals) {
        this.hasColor = hasColor;
        this.hasTexCoords = hasTexCoords;
        this.hasNormals = hasNormals;
        // Stride in bytes, 4 per float; with texture coordinates only it is 4 * (3 + 2) = 20, so a
        // bufferSize of 4 reserves 80 bytes.
        this.stride = 4 * (3 + (hasColor?4:0) + (hasTexCoords?2:0) + (hasNormals?3:0));
        ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize*stride);
        buffer.order(ByteOrder.nativeOrder());

        vertexBuffer = buffer.asFloatBuffer();
        if(indexBufferSize > 0) {
            // Two bytes per index. A size of 0 leaves indexBuffer null; draw then uses
            // glDrawArrays, and setIndices cannot be used.
            buffer = ByteBuffer.allocateDirect(indexBufferSize *(Short.SIZE)/8);
            buffer.order(ByteOrder.nativeOrder());
            indexBuffer = buffer.asShortBuffer();
        } else {
            indexBuffer = null;
        }
    }

    public void bindPointers() {
        GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        ((Buffer) vertexBuffer).position(0);
        GLES10.glVertexPointer(3, GL10.GL_FLOAT, stride, vertexBuffer);
        if(hasColor) {
            GLES10.glEnableClientState(GL10.GL_COLOR_ARRAY);
            ((Buffer) vertexBuffer).position(3);
            GLES10.glColorPointer(4, GL10.GL_FLOAT, stride, vertexBuffer);
        }

        if(hasTexCoords) {
            GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            ((Buffer) vertexBuffer).position(hasColor?7:3);
            GLES10.glTexCoordPointer(2, GL10.GL_FLOAT, stride, vertexBuffer);
        }

        if(hasNormals) {
            GLES10.glEnableClientState(GL10.GL_NORMAL_ARRAY);
            ((Buffer) vertexBuffer).position(3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0));
            GLES10.glNormalPointer(GL10.GL_FLOAT, stride, vertexBuffer);
        }
    }

    /**
     * offset counts indices when an index buffer exists and vertices otherwise; numVertices is the
     * number of indices or vertices drawn.
     */
    public void draw(int primitiveType, int offset, int numVertices) {
        if(indexBuffer != null) {
            ((Buffer) indexBuffer).position(offset);
            GLES10.glDrawElements(primitiveType, numVertices, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        } else {
            GLES10.glDrawArrays(primitiveType, offset, numVertices);
        }
    }

    public void setIndices(short[] indices, int offset, int count) {
        ((Buffer) indexBuffer).clear();
        indexBuffer.put(indices, offset, count);
        ((Buffer) indexBuffer).flip();
    }

    public void setVertices(float[] vertices, int offset, int count) {
        ((Buffer) vertexBuffer).clear();
        // After clear the limit equals the capacity, so count is cut to what the buffer holds and
        // then to what remains in the source; for example, a count of 20 from a 20-float array at
        // offset 4 becomes 16.
        if (count > vertexBuffer.limit())
            count = vertexBuffer.limit();
        // limit to the floats left in the source array
        if(vertices.length<offset+count)
            count = vertices.length-offset;
        vertexBuffer.put(vertices, offset, count);
        ((Buffer) vertexBuffer).flip();
    }

    /**
     * Disables only the arrays that bindPointers enabled for this layout.
     */
    public void unbindPointers() {
        GLES10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        if(hasTexCoords) GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if(hasColor) GLES10.glDisableClientState(GL10.GL_COLOR_ARRAY);
        if(hasNormals) GLES10.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    }

}
