precision mediump float;
varying vec2 v_texCoord;
varying vec2 v_bgTexCoord;
uniform sampler2D u_texture;
uniform sampler2D u_bgTexture;
uniform int u_blendMode;
void main() {
    vec4 s = texture2D(u_texture, v_texCoord);
    vec4 b = texture2D(u_bgTexture, v_bgTexCoord);
    vec3 c = u_blendMode == 1 ? s.rgb * b.rgb : (u_blendMode == 2 ? 1.0 - (1.0 - s.rgb) * (1.0 - b.rgb) : s.rgb);
    gl_FragColor = vec4(mix(b.rgb, c, s.a), 1.0);
}
