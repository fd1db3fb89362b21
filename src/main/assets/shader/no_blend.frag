precision mediump float;
varying vec2 v_texCoord;
varying vec2 v_bgTexCoord;
uniform sampler2D u_texture;
uniform sampler2D u_bgTexture;
uniform int u_blendMode;
void main() {
    gl_FragColor = texture2D(u_texture, v_texCoord);
}
