#version 150

// Hidden where Distant Horizons' terrain (its depth texture in Sampler0) stands nearer than the cloud.

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform float Occlude;
uniform mat4 InverseProjMat;
uniform vec2 ScreenSize;
uniform float EmptyDepth;
uniform float DepthZeroToOne;

in vec4 vertexColor;
in float viewDistance;

out vec4 fragColor;

void main() {
    if (Occlude > 0.5) {
        vec2 screen = gl_FragCoord.xy / ScreenSize;
        float depth = texture(Sampler0, screen).r;
        if (depth != EmptyDepth) {
            float z = DepthZeroToOne > 0.5 ? depth : depth * 2.0 - 1.0;
            vec4 terrain = InverseProjMat * vec4(screen * 2.0 - 1.0, z, 1.0);
            if (length(terrain.xyz / terrain.w) < viewDistance) discard;
        }
    }
    vec4 color = vertexColor * ColorModulator;
    if (color.a == 0.0) discard;
    fragColor = color;
}
