/*
 * Builds 2D polylines stored as flat x,y float arrays. buildGeometry joins ellipse arcs and
 * straight runs into ten curves. normalizeShape then moves each curve to the origin, keeps about
 * every fifth point and divides by 20, and the results go into shapes. The constructor then
 * mirrors baseOutline about x = 256 into mirroredOutline and rescales it. It also rescales
 * upperShape and lowerShape in place, so these public arrays hold final values only after
 * construction.
 */
package app.reminder;

public class ShapeSet {
    float[] bottomArc;
    float[] frameArc;
    float[] leftArc;
    public float[] mirroredOutline;
    float[] rimArc;
    float[] ringWidths;
    float[] outerRing;
    float[] dialArc;
    float[] topArc;
    float[] centerArc;
    float[] sideArc;
    float[] tailArc;
    public float[][] shapes;
    float[] baseOutline = {256.0f, 20.0f, 239.0f, 99.0f, 221.0f, 159.0f, 197.0f, 221.0f, 155.0f, 279.0f, 211.0f, 271.0f, 182.0f, 334.0f, 141.0f, 394.0f, 92.0f, 448.0f, 159.0f, 441.0f, 125.0f, 498.0f, 77.0f, 550.0f, 15.0f, 602.0f, 77.0f, 622.0f, 156.0f, 629.0f, 223.0f, 628.0f, 216.0f, 673.0f, 207.0f, 722.0f};
    public float[] upperShape = {164.0f, 54.0f, 139.0f, 46.0f, 192.0f, 64.0f, 219.0f, 73.0f, 117.0f, 43.0f, 104.0f, 56.0f, 219.0f, 88.0f, 95.0f, 80.0f, 213.0f, 107.0f, 101.0f, 101.0f, 204.0f, 123.0f, 126.0f, 106.0f, 177.0f, 122.0f, 152.0f, 114.0f, 103.0f, 113.0f, 200.0f, 140.0f, 99.0f, 142.0f, 192.0f, 168.0f, 97.0f, 168.0f, 185.0f, 185.0f, 96.0f, 190.0f, 180.0f, 207.0f, 86.0f, 203.0f, 189.0f, 232.0f, 77.0f, 225.0f, 202.0f, 248.0f, 78.0f, 240.0f, 209.0f, 266.0f, 95.0f, 243.0f, 206.0f, 281.0f, 120.0f, 260.0f, 192.0f, 293.0f, 171.0f, 293.0f, 135.0f, 279.0f, 153.0f, 287.0f};
    public float[] lowerShape = {219.0f, 325.0f, 123.0f, 323.0f, 245.0f, 296.0f, 96.0f, 294.0f, 259.0f, 255.0f, 86.0f, 249.0f, 130.0f, 274.0f, 150.0f, 252.0f, 238.0f, 217.0f, 137.0f, 225.0f, 100.0f, 212.0f, 259.0f, 204.0f, 80.0f, 196.0f, 281.0f, 214.0f, 141.0f, 201.0f, 56.0f, 180.0f, 293.0f, 190.0f, 207.0f, 186.0f, 164.0f, 191.0f, 135.0f, 186.0f, 27.0f, 182.0f, 300.0f, 161.0f, 46.0f, 146.0f, 222.0f, 159.0f, 122.0f, 162.0f, 226.0f, 131.0f, 113.0f, 134.0f, 249.0f, 113.0f, 214.0f, 109.0f, 127.0f, 105.0f, 182.0f, 97.0f, 153.0f, 90.0f, 124.0f, 73.0f, 215.0f, 79.0f, 172.0f, 162.0f, 244.0f, 44.0f, 176.0f, 13.0f, 210.0f, 27.0f, 195.0f, 118.0f, 148.0f, 119.0f, 170.0f, 142.0f, 205.0f, 159.0f, 188.0f, 166.0f, 166.0f, 172.0f, 149.0f, 168.0f, 135.0f, 53.0f};

    public ShapeSet() {
        buildGeometry();
        // Mirror the outline around x = 256, then scale it
        this.mirroredOutline = new float[(this.baseOutline.length * 2) - 1];
        this.mirroredOutline[0] = this.baseOutline[0];
        this.mirroredOutline[1] = this.baseOutline[1];
        int src = 2;
        while (true) {
            float[] outline = this.baseOutline;
            if (src >= outline.length) {
                break;
            }
            float[] mirrored = this.mirroredOutline;
            int pos = src * 2;
            // Writes start at 2*src-2, so pair src/2 lands right after the mirror pair written
            // before it.
            mirrored[pos - 2] = outline[src];
            mirrored[pos - 1] = outline[src + 1];
            // Example: the pair (239, 99) at src 2 fills slots 2 to 5 with (239, 99) and (273,
            // 99), since 512 - 239 = 273.
            mirrored[pos] = 512.0f - outline[src];
            mirrored[pos + 1] = outline[src + 1];
            src += 2;
        }
        int mirroredPair = 0;
        while (true) {
            float[] mirrored = this.mirroredOutline;
            if (mirroredPair >= mirrored.length / 2) {
                break;
            }
            int pos = mirroredPair * 2;
            float x = mirrored[pos];
            // x is centred on 256 and y flipped about 20, both divided by 70. So (256, 20) becomes
            // (0, 0) and (239, 99) becomes about (-0.243, -1.129).
            mirrored[pos] = (x - 256.0f) / 70.0f;
            int posY = pos + 1;
            mirrored[posY] = (20.0f - mirrored[posY]) / 70.0f;
            mirroredPair++;
        }
        int upperPair = 0;
        while (true) {
            float[] upper = this.upperShape;
            if (upperPair < upper.length / 2) {
                int pos = upperPair * 2;
                // upperShape divides x by 30 and flips y about 300, so (164, 54) becomes about
                // (5.467, 8.2).
                upper[pos] = upper[pos] / 30.0f;
                int posY = pos + 1;
                upper[posY] = (300.0f - upper[posY]) / 30.0f;
                upperPair++;
            } else {
                int lowerPair = 0;
                while (true) {
                    float[] lower = this.lowerShape;
                    if (lowerPair >= lower.length / 2) {
                        return;
                    }
                    int pos2 = lowerPair * 2;
                    // lowerShape uses 40 and flips y about 330, so (219, 325) becomes (5.475,
                    // 0.125).
                    lower[pos2] = lower[pos2] / 40.0f;
                    int posY2 = pos2 + 1;
                    lower[posY2] = (330.0f - lower[posY2]) / 40.0f;
                    lowerPair++;
                }
            }
        }
    }

    /**
     * Writes each curve point by point. Some segments are shifted so they start where the previous
     * segment ends. Angles are degrees times 0.017453292, the radians in a degree.
     */
    public void buildGeometry() {
        // 72 points every 5 degrees round an ellipse of radii 36 and 68 about the origin, one full
        // turn.
        this.outerRing = new float[144];
        for (int i = 0; i < 72; i++) {
            int idx = i * 2;
            double angle = i * 5.0f * 0.017453292f;
            this.outerRing[idx] = (float) (Math.cos(angle) * 36.0d);
            this.outerRing[idx + 1] = (float) (Math.sin(angle) * 68.0d);
        }
        // One width per outerRing point, 1 + |cos| / 2: 1.5 at 0 and 180 degrees, 1.0 at 90 and
        // 270. It is not put into shapes.
        this.ringWidths = new float[72];
        for (int i = 0; i < 72; i++) {
            double angle = i * 5.0f * 0.017453292f;
            this.ringWidths[i] = (float) Math.abs(Math.cos(angle) * 0.5d);
            this.ringWidths[i] = this.ringWidths[i] + 1.0f;
        }
        this.leftArc = new float[76];
        // Points 8 to 37 form a vertical line at x = 0 from y = 67, falling 4.69 per point to
        // about -69.01.
        for (int k = 8; k < 38; k++) {
            this.leftArc[k * 2] = 0.0f;
            this.leftArc[(k * 2) + 1] = 67.0f - ((k - 8) * 4.69f);
        }
        float df = 0.0f;
        float dg = 0.0f;
        // Points 7 down to 0 lie on a circle of radius 132 in 2-degree steps. Point 7 yields the
        // offset that puts it at (-2.3, 64.7), just left of and below point 8 at (0, 67). Points 6
        // to 0 then get that same offset.
        for (int i = 7; i >= 0; i--) {
            double angle = i * 2.0f * 0.017453292f + 5.131268f;
            this.leftArc[i * 2] = (float) (Math.cos(angle) * 132.0d);
            this.leftArc[(i * 2) + 1] = (float) (Math.sin(angle) * 132.0d);
            this.leftArc[i * 2] = this.leftArc[i * 2] - df;
            this.leftArc[(i * 2) + 1] = this.leftArc[(i * 2) + 1] - dg;
            if (dg == 0.0f) {
                dg = (this.leftArc[(i * 2) + 1] - this.leftArc[17]) + 2.3f;
                df = this.leftArc[i * 2] + 2.3f;
                this.leftArc[i * 2] = this.leftArc[i * 2] - df;
                this.leftArc[(i * 2) + 1] = this.leftArc[(i * 2) + 1] - dg;
            }
        }
        // 59 points: 25 on a circle of radius 35 about (32, 32), stepping back 8 degrees, then a
        // sloping run and a flat run.
        this.dialArc = new float[118];
        for (int i = 0; i < 25; i++) {
            int idx = i * 2;
            double angle = 2.792527f - ((i * 8.0f) * 0.017453292f);
            this.dialArc[idx] = ((float) (Math.cos(angle) * 35.0d)) + 32.0f;
            this.dialArc[idx + 1] = ((float) (Math.sin(angle) * 35.0d)) + 32.0f;
        }
        // The sloping run, points 25 to 43, begins 2 left of and below point 24 and steps by
        // (-3.72, -4.35).
        float df2 = this.dialArc[48] - 2.0f;
        float dg2 = this.dialArc[49] - 2.0f;
        for (int i = 0; i < 19; i++) {
            this.dialArc[(i + 25) * 2] = df2 - (3.72f * i);
            this.dialArc[((i + 25) * 2) + 1] = dg2 - (4.35f * i);
        }
        // The flat run, points 44 to 58, starts 2 right of and 2 below point 43 and steps 5 in x.
        float df3 = this.dialArc[86] + 2.0f;
        float dg3 = this.dialArc[87] - 2.0f;
        for (int i = 0; i < 15; i++) {
            this.dialArc[(i + 44) * 2] = (i * 5.0f) + df3;
            this.dialArc[((i + 44) * 2) + 1] = dg3;
        }
        // 66 points: 30 on an ellipse of radii 33 and 32 about (32, 32), then 36 on an ellipse of
        // radii 38 and 36.25 from 90 degrees.
        this.topArc = new float[132];
        for (int i = 0; i < 30; i++) {
            int idx = i * 2;
            double angle = 2.617994f - ((i * 8.0f) * 0.017453292f);
            this.topArc[idx] = ((float) (Math.cos(angle) * 33.0d)) + 32.0f;
            this.topArc[idx + 1] = ((float) (Math.sin(angle) * 32.0d)) + 32.0f;
        }
        float startAngle = 1.5707964f;
        float df4 = 0.0f;
        float dg4 = 0.0f;
        // The offset is found only on the first pass, while df4 is still 0, then added to every
        // later point. Before the shift the first point is about (0, 36.25).
        for (int i = 0; i < 36; i++) {
            int idx = (i + 30) * 2;
            double angle = startAngle - ((i * 7.0f) * 0.017453292f);
            this.topArc[idx] = ((float) (Math.cos(angle) * 38.0d)) + df4;
            this.topArc[idx + 1] = ((float) (Math.sin(angle) * 36.25d)) + dg4;
            if (df4 == 0.0f) {
                // Shift the arc so its first point joins the end of the circle
                df4 = this.topArc[58] - this.topArc[idx];
                dg4 = this.topArc[59] - this.topArc[idx + 1];
                this.topArc[idx] = this.topArc[idx] + df4;
                this.topArc[idx + 1] = this.topArc[idx + 1] + dg4;
            }
        }
        // 63 points: 17 flat at y = -11 from x = 17.45 down by 4.614 to about -56.37, then a
        // rising run and a vertical line.
        this.bottomArc = new float[126];
        for (int i = 0; i < 17; i++) {
            this.bottomArc[i * 2] = 17.45f - (4.614f * i);
            this.bottomArc[(i * 2) + 1] = -11.0f;
        }
        // The rising run starts at point 16, the last flat point.
        float flatEndY = this.bottomArc[33];
        float flatEndX = this.bottomArc[32];
        // At i = 0, point 17 repeats point 16; each later point climbs by (3.714, 5.1).
        for (int i = 0; i < 16; i++) {
            this.bottomArc[(i + 17) * 2] = flatEndX + (3.714f * i);
            this.bottomArc[((i + 17) * 2) + 1] = flatEndY + (5.1f * i);
        }
        // Points 33 to 62 repeat leftArc's vertical line: x = 0, y from 67 down by 4.69.
        for (int i = 0; i < 30; i++) {
            this.bottomArc[(i + 33) * 2] = 0.0f;
            this.bottomArc[((i + 33) * 2) + 1] = 67.0f - (i * 4.69f);
        }
        // 65 points: 10 flat at y = 64 from x = 43 down to 7, then 15 from (7, 64) stepping by
        // (-1.714, -5.05), then an ellipse arc.
        this.centerArc = new float[130];
        for (int i = 0; i < 10; i++) {
            this.centerArc[i * 2] = 43.0f - (i * 4.0f);
            this.centerArc[(i * 2) + 1] = 64.0f;
        }
        float df6 = this.centerArc[18];
        float dg6 = this.centerArc[19];
        for (int i = 0; i < 15; i++) {
            this.centerArc[(i + 10) * 2] = df6 - (1.714f * i);
            this.centerArc[((i + 10) * 2) + 1] = dg6 - (5.05f * i);
        }
        float df7 = 0.0f;
        float dg7 = 0.0f;
        // 40 points on an ellipse of radii 36 and 35, from 120 degrees stepping back 7. The first
        // point's offset puts it on point 24, and the rest share that offset.
        for (int i = 0; i < 40; i++) {
            int idx = (i + 25) * 2;
            double angle = 2.0943952f - ((i * 7.0f) * 0.017453292f);
            this.centerArc[idx] = ((float) (Math.cos(angle) * 36.0d)) + df7;
            this.centerArc[idx + 1] = ((float) (Math.sin(angle) * 35.0d)) + dg7;
            if (df7 == 0.0f) {
                df7 = this.centerArc[48] - this.centerArc[idx];
                dg7 = this.centerArc[49] - this.centerArc[idx + 1];
                this.centerArc[idx] = this.centerArc[idx] + df7;
                this.centerArc[idx + 1] = this.centerArc[idx + 1] + dg7;
            }
        }
        // 71 points: 24 on an ellipse of radii 68 and 102 about (-34, -47), stepping 3.7 degrees
        // up from 90. Then 47 on an ellipse of radii 36 and 35, shifted so point 24 lands on point
        // 23.
        this.sideArc = new float[142];
        for (int i = 0; i < 24; i++) {
            int idx = i * 2;
            double angle = 1.5707964f + ((i * 3.7f) * 0.017453292f);
            this.sideArc[idx] = ((float) (Math.cos(angle) * 68.0d)) - 34.0f;
            this.sideArc[idx + 1] = ((float) (Math.sin(angle) * 102.0d)) - 47.0f;
        }
        float dfSide = 0.0f;
        float dg8 = 0.0f;
        for (int i = 0; i < 47; i++) {
            int idx = (i + 24) * 2;
            double angle = 2.9147f + ((i * 7.0f) * 0.017453292f);
            this.sideArc[idx] = ((float) (Math.cos(angle) * 36.0d)) + dfSide;
            this.sideArc[idx + 1] = ((float) (Math.sin(angle) * 35.0d)) + dg8;
            if (dfSide == 0.0f) {
                dfSide = this.sideArc[46] - this.sideArc[idx];
                dg8 = this.sideArc[47] - this.sideArc[idx + 1];
                this.sideArc[idx] = this.sideArc[idx] + dfSide;
                this.sideArc[idx + 1] = this.sideArc[idx + 1] + dg8;
            }
        }
        // 46 points: 18 flat at y = 64 from x = -30 up by 4.3 to 43.1, then 28 falling by (2, 5)
        // per point.
        this.frameArc = new float[92];
        for (int i = 0; i < 18; i++) {
            this.frameArc[i * 2] = (i * 4.3f) - 30.0f;
            this.frameArc[(i * 2) + 1] = 64.0f;
        }
        // The run starts at point 17, one unit lower.
        float runY = this.frameArc[35] - 1.0f;
        float runX = this.frameArc[34];
        for (int i = 0; i < 28; i++) {
            this.frameArc[(i + 18) * 2] = runX - (2.0f * i);
            this.frameArc[((i + 18) * 2) + 1] = runY - (5.0f * i);
        }
        // 96 points: 45 on a circle of radius 32 about (32, 32) in 8-degree steps. Then 51 on an
        // ellipse of radii 36 and 34 from 90 degrees, shifted so point 45 lands on point 44.
        this.rimArc = new float[192];
        for (int i = 0; i < 45; i++) {
            int idx = i * 2;
            double angle = 4.7822022f + ((i * 8.0f) * 0.017453292f);
            this.rimArc[idx] = ((float) (Math.cos(angle) * 32.0d)) + 32.0f;
            this.rimArc[idx + 1] = ((float) (Math.sin(angle) * 32.0d)) + 32.0f;
        }
        float df9 = 0.0f;
        float dg11 = 0.0f;
        for (int i = 0; i < 51; i++) {
            int idx = (i + 45) * 2;
            double angle = 1.5707964f - ((i * 7.0f) * 0.017453292f);
            this.rimArc[idx] = ((float) (Math.cos(angle) * 36.0d)) + df9;
            this.rimArc[idx + 1] = dg11 + ((float) (Math.sin(angle) * 34.0d));
            if (df9 == 0.0f) {
                df9 = this.rimArc[88] - this.rimArc[idx];
                dg11 = this.rimArc[89] - this.rimArc[idx + 1];
                this.rimArc[idx] = this.rimArc[idx] + df9;
                this.rimArc[idx + 1] = this.rimArc[idx + 1] + dg11;
            }
        }
        // 71 points: 47 on an ellipse of radii 36 and 35 about (0, 32), stepping back 7 degrees.
        // Then 24 on an ellipse of radii 68 and 102 from 0 degrees, stepping back 3.7 and shifted
        // so point 47 lands on point 46.
        this.tailArc = new float[142];
        for (int i = 0; i < 47; i++) {
            int idx = i * 2;
            double angle = (-0.64577186f) - ((i * 7.0f) * 0.017453292f);
            this.tailArc[idx] = ((float) (Math.cos(angle) * 36.0d)) + 0.0f;
            this.tailArc[idx + 1] = ((float) (Math.sin(angle) * 35.0d)) + 32.0f;
        }
        float df10 = 0.0f;
        float dg12 = 0.0f;
        for (int i = 0; i < 24; i++) {
            int idx = (i + 47) * 2;
            double angle = 0.0f - ((i * 3.7f) * 0.017453292f);
            this.tailArc[idx] = ((float) (Math.cos(angle) * 68.0d)) + df10;
            this.tailArc[idx + 1] = ((float) (Math.sin(angle) * 102.0d)) + dg12;
            if (df10 == 0.0f) {
                df10 = this.tailArc[92] - this.tailArc[idx];
                dg12 = this.tailArc[93] - this.tailArc[idx + 1];
                this.tailArc[idx] = this.tailArc[idx] + df10;
                this.tailArc[idx + 1] = this.tailArc[idx + 1] + dg12;
            }
        }
        // This order fixes each curve's index in shapes. normalizeShape shifts its argument in
        // place and returns a new array. So the named fields keep the shifted full set of points,
        // while shapes holds the thinned, scaled ones.
        this.shapes = new float[][]{this.outerRing, this.leftArc, this.dialArc, this.topArc, this.bottomArc, this.centerArc, this.sideArc, this.frameArc, this.rimArc, this.tailArc};
        this.shapes[0] = normalizeShape(this.shapes[0], 0);
        this.shapes[1] = normalizeShape(this.shapes[1], 1);
        this.shapes[2] = normalizeShape(this.shapes[2], 2);
        this.shapes[3] = normalizeShape(this.shapes[3], 3);
        this.shapes[4] = normalizeShape(this.shapes[4], 4);
        this.shapes[5] = normalizeShape(this.shapes[5], 5);
        this.shapes[6] = normalizeShape(this.shapes[6], 6);
        this.shapes[7] = normalizeShape(this.shapes[7], 7);
        this.shapes[8] = normalizeShape(this.shapes[8], 8);
        this.shapes[9] = normalizeShape(this.shapes[9], 9);
    }

    /**
     * The minimum search starts at 100, so an axis whose values all exceed 100 is shifted by 100
     * instead of down to zero.
     */
    public float[] normalizeShape(float[] shape, int idx) {
        float minX = 100.0f;
        float minY = 100.0f;
        for (int k = 0; k < shape.length / 2; k++) {
            if (shape[k * 2] < minX) {
                minX = shape[k * 2];
            }
            if (shape[(k * 2) + 1] < minY) {
                minY = shape[(k * 2) + 1];
            }
        }
        for (int i = 0; i < shape.length / 2; i++) {
            int pos = i * 2;
            shape[pos] = shape[pos] - minX;
            int posY = (i * 2) + 1;
            shape[posY] = shape[posY] - minY;
        }
        float maxX = 0.0f;
        float maxY = 0.0f;
        for (int k2 = 0; k2 < shape.length / 2; k2++) {
            if (shape[k2 * 2] > maxX) {
                maxX = shape[k2 * 2];
            }
            if (shape[(k2 * 2) + 1] > maxY) {
                maxY = shape[(k2 * 2) + 1];
            }
        }
        // A shape under 30 wide after the shift is moved 25 to the right, so its x starts at 25.
        if (maxX < 30.0f) {
            for (int i = 0; i < shape.length / 2; i++) {
                int pos = i * 2;
                shape[pos] = shape[pos] + 25.0f;
            }
        }
        // Keep every fifth point (size rounded up to even) plus the last point
        int size = (((shape.length * 2) / 10) + 1) & (-2);
        float[] out = new float[size + 2];
        for (int i = 0; i < out.length / 2; i++) {
            // Skips samples past the end. For leftArc's 76 values out has 9 points, and i = 8
            // would read index 80, so that slot waits for the last point.
            if ((i * 10) + 1 < shape.length) {
                int pos = i * 2;
                out[pos] = shape[i * 10];
                out[pos + 1] = shape[(i * 10) + 1];
            }
        }
        // The final point always takes the last slot, overwriting any sample written there.
        out[out.length - 2] = shape[shape.length - 2];
        out[out.length - 1] = shape[shape.length - 1];
        for (int i = 0; i < out.length / 2; i++) {
            int pos = i * 2;
            // Example: outerRing's first point, at x = 72 after the shift, ends at 3.6.
            out[pos] = out[pos] / 20.0f;
            out[pos + 1] = out[pos + 1] / 20.0f;
        }
        return out;
    }
}
