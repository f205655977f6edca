#EXTM3U
#EXTINF:-1 group-title="Xtream Ao Vivo",Canal Xtream 1
http://127.0.0.1:8080/xtream1.ts
#EXTINF:-1 group-title="Xtream Filmes",Filme Xtream
http://127.0.0.1:8080/xtream2.mp4
